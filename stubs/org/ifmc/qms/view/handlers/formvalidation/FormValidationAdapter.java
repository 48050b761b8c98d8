/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.view.handlers.formvalidation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.form.validation.FormData;
import org.w3c.dom.Element;

/**
 * Validates form fields against the rules of one form, read from validation/&lt;form&gt;.xml on the
 * class path: rule elements with the field they check, a kind, a code, a severity and a message.
 * Kinds: required (a value is given), in (the value, or each value of a list, is one of the
 * space-separated values), date (an MM-dd-yyyy date), notAfterToday, and notBefore / notAfter
 * (compared with the date of the field named by other). A rule runs only when its field is among
 * the values validated. Values given with applyData stay with the open adapter until close; the
 * rules of every open adapter see them as the values of other fields.
 */
public class FormValidationAdapter {

    private static final List<FormValidationAdapter> OPEN = new ArrayList<FormValidationAdapter>();

    private final List<Element> rules;
    private final Map<String, FormData> context = new HashMap<String, FormData>();
    private final ArrayList<String> errorFields = new ArrayList<String>();

    public FormValidationAdapter(String formName) {
        try {
            rules = DatamodelFactory.children(DatamodelFactory.read("validation/" + formName + ".xml"), "rule");
        } catch (Exception e) {
            throw new IllegalArgumentException("No validation rules for the form " + formName, e);
        }
        synchronized (OPEN) {
            OPEN.add(this);
        }
    }

    /** Whether any adapter is open: the expression service runs. */
    public static boolean isServiceStarted() {
        synchronized (OPEN) {
            return !OPEN.isEmpty();
        }
    }

    public List<ValidationError> doValidate(Map<String, FormData> values) throws ExpressionEngineException {
        List<ValidationError> errors = new ArrayList<ValidationError>();
        errorFields.clear();
        for (Element rule : rules) {
            String field = rule.getAttribute("field");
            if (values.containsKey(field) && !passes(rule, value(values.get(field)), values)) {
                ValidationError error = new ValidationError(field);
                error.setCode(rule.getAttribute("code"));
                error.setItem(field);
                error.setMessage(rule.getAttribute("message"));
                error.setSeverity(Integer.parseInt(rule.getAttribute("severity")));
                errors.add(error);
                if (!errorFields.contains(field)) {
                    errorFields.add(field);
                }
            }
        }
        return errors;
    }

    private boolean passes(Element rule, Object value, Map<String, FormData> values) throws ExpressionEngineException {
        String kind = rule.getAttribute("kind");
        boolean empty = value == null || "".equals(value) || (value instanceof List && ((List<?>) value).isEmpty());
        if (kind.equals("required")) {
            return !empty;
        }
        if (empty) {
            return true;
        }
        if (kind.equals("in")) {
            List<String> allowed = Arrays.asList(rule.getAttribute("values").split(" "));
            List<?> given = value instanceof List ? (List<?>) value : Arrays.asList(value);
            for (Object v : given) {
                if (!allowed.contains(v.toString().replace("|NA", ""))) {
                    return false;
                }
            }
            return true;
        }
        Date date = date(value);
        if (kind.equals("date")) {
            return date != null;
        }
        if (date == null) {
            return true;
        }
        if (kind.equals("notAfterToday")) {
            return !date.after(new Date());
        }
        Date other = date(value(lookUp(rule.getAttribute("other"), values)));
        if (kind.equals("notBefore")) {
            return other == null || !date.before(other);
        }
        if (kind.equals("notAfter")) {
            return other == null || !date.after(other);
        }
        throw new ExpressionEngineException("Unknown rule kind " + kind, ExpressionEngineException.Severity.ERROR);
    }

    private static FormData lookUp(String field, Map<String, FormData> values) {
        if (values.containsKey(field)) {
            return values.get(field);
        }
        synchronized (OPEN) {
            for (FormValidationAdapter open : OPEN) {
                if (open.context.containsKey(field)) {
                    return open.context.get(field);
                }
            }
        }
        return null;
    }

    private static Object value(FormData data) {
        return data == null || data.getData() == null ? null : data.getData().getValue();
    }

    private static Date date(Object value) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        format.setLenient(false);
        try {
            return format.parse(value.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The fields that failed in the last doValidate. */
    @SuppressWarnings("rawtypes")
    public ArrayList getErrorFields() {
        return errorFields;
    }

    public void applyData(Map<String, FormData> values) {
        context.putAll(values);
    }

    public void close() {
        synchronized (OPEN) {
            OPEN.remove(this);
        }
        context.clear();
    }
}
