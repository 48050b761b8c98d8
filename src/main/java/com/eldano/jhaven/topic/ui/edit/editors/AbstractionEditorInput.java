/*
 * Editor input that carries no data: every instance equals every other and shares one hash code,
 * so the workbench matches any instance to an editor already opened with one, and it has no image,
 * adapter or persistable form and reports that it does not exist.
 */
package com.eldano.jhaven.topic.ui.edit.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class AbstractionEditorInput implements IEditorInput {

	  @Override
	  public boolean equals(Object obj) {
	    return (obj instanceof AbstractionEditorInput);
	  }

	  @Override
	  public int hashCode() {
	    return AbstractionEditorInput.class.hashCode();
	  }

	  @Override
	  public boolean exists() {
	    return false;
	  }

	  @Override
	  public ImageDescriptor getImageDescriptor() {
	    return null;
	  }

	  @Override
	  public String getName() {
	    return "Assessment Search"; //$NON-NLS-1$
	  }

	  @Override
	  public IPersistableElement getPersistable() {
	    return null;
	  }

	  @Override
	  public String getToolTipText() {
	    return "Assessment Search"; //$NON-NLS-1$
	  }

	  public Object getAdapter(Class adapter) {
	    return null;
	  }

}
