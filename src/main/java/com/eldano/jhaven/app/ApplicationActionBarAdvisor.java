/*
 * The workbench calls makeActions before fillMenuBar, so the Save and Quit actions exist when the
 * File menu is built from them.
 */
package com.eldano.jhaven.app;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.ifmc.qms.rcp.session.RCPSessionManager;

/**
 * The File menu (Save, the contributed actions, Exit), kept in the RCP session under FILE_MENU so
 * the editors can take items out of it.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    private IWorkbenchAction saveAction;
    private IWorkbenchAction quitAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    @Override
    protected void makeActions(IWorkbenchWindow window) {
        saveAction = ActionFactory.SAVE.create(window);
        // Registering lets the workbench manage the action's key binding and dispose of it with
        // the window.
        register(saveAction);
        quitAction = ActionFactory.QUIT.create(window);
        register(quitAction);
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {
        MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
        fileMenu.add(saveAction);
        // Actions contributed to the File menu land in this group, between Save and the separator
        // before Exit.
        fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        fileMenu.add(new Separator());
        fileMenu.add(quitAction);
        menuBar.add(fileMenu);
        // Menus contributed to the menu bar itself are placed after File.
        menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        // The session holds the live MenuManager, so items an editor removes through it leave the
        // shown menu.
        RCPSessionManager.newInstance().getCurrentSession().put("FILE_MENU", fileMenu);
    }
}
