/*
 * Drives the expense and overall adjustment-parameter forms through the FormView stub. open builds
 * a form with empty custom parameters, edit and click fire its events, and the tests read field
 * values, visibility, picker lists and messages. Each test starts from freshly loaded sample data,
 * so rows written by store or by a save in one test don't carry into another. store plants a saved
 * eb_paramsetting row for a form and model before that form opens, and number turns a picker
 * field's held row into its number, or null when the field is empty.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.servicehelper.DataStore;

/** The two parameter forms, driven as the runner drives them, on stubs/data/sample.json. */
class ParamShowPluginTest {

    /**
     * Form ids, used both to open a form and as the formid of a stored parameter row.
     */
    private static final String EXPENSE = "eb_expenseadjustparam";
    private static final String OVERALL = "eb_overalladjustparam";

    @BeforeEach
    void loadStore() throws Exception {
        DataStore.load("stubs/data/sample.json");
    }

    private static FormView open(String form) throws Exception {
        return FormView.open(form, new HashMap<>());
    }

    /**
     * A picker field holds the picked row as a DynamicObject, so its number is read from that row;
     * an empty field gives null instead of a failed cast.
     */
    private static String number(FormView view, String field) {
        Object row = view.getModel().getValue(field);
        return row == null ? null : ((DynamicObject) row).getString("number");
    }

    /**
     * params is JSON text in which picker fields appear as {"id": n} objects and flags as
     * booleans.
     */
    private static void store(String form, long model, String params) {
        DynamicObject row = new DynamicObject("eb_paramsetting");
        row.set("formid", form);
        row.set("model", model);
        row.set("params", params);
        DataStore.save(row);
    }

    @Test
    void expenseOpensOnLowestModelWithDefaults() throws Exception {
        FormView view = open(EXPENSE);
        // The expense form runs under app bgc, and the overall form under bgm, as its own test
        // checks.
        assertEquals("bgc", view.getFormShowParameter().getAppId());
        assertEquals("EB01", number(view, "model"));
        assertEquals("EntityInput", number(view, "adjust_small"));
        // two control versions set an audit trail, so ATTotal
        assertEquals("ATTotal", number(view, "adjust_show"));
        // With no stored row the flags default to Boolean false, not null; compare the stored case
        // below, where absent flags stay null on this form.
        assertEquals(false, view.getModel().getValue("on_order"));
        assertEquals(false, view.getModel().getValue("allow_negative"));
        // On EB01 on_order is shown and allow_rowdim_same hidden; the model-change test shows that
        // BG01 hides on_order.
        assertTrue(view.isVisible("on_order"));
        assertFalse(view.isVisible("allow_rowdim_same"));
    }

    @Test
    void storedFlagsMissingAreNullOnExpenseAndFalseOnOverall() throws Exception {
        // Stored parameters name only the two members and budget_balance, leaving on_order and
        // allow_negative out of the JSON.
        String params = "{\"adjust_small\":{\"id\":105},\"adjust_show\":{\"id\":104},\"budget_balance\":true}";
        store(EXPENSE, 1, params);
        // The overall copy swaps in ids 303 and 302, which the overall form resolves in model 3 to
        // EntityInput and ATTotal.
        store(OVERALL, 3, params.replace("105", "303").replace("104", "302"));
        FormView expense = open(EXPENSE);
        assertEquals("ManualAdj", number(expense, "adjust_small"));
        assertEquals("ATAdjust", number(expense, "adjust_show"));
        assertEquals(true, expense.getModel().getValue("budget_balance"));
        // The expense form leaves absent flags null, while the overall form below fills
        // allow_negative with false.
        assertNull(expense.getModel().getValue("on_order"));
        assertNull(expense.getModel().getValue("allow_negative"));
        FormView overall = open(OVERALL);
        assertEquals("EntityInput", number(overall, "adjust_small"));
        assertEquals("ATTotal", number(overall, "adjust_show"));
        assertEquals(true, overall.getModel().getValue("budget_balance"));
        assertEquals(false, overall.getModel().getValue("allow_negative"));
    }

    @Test
    void expenseModelPickerOffersEbAndBgModels() throws Exception {
        // The expense picker lists EB01 and BG01 but not MD01, which the overall picker at the end
        // of this class does offer.
        assertEquals(Arrays.asList("EB01", "BG01"), open(EXPENSE).f7("model"));
    }

    @Test
    void memberPickersOfBothForms() throws Exception {
        for (String form : new String[]{EXPENSE, OVERALL}) {
            FormView view = open(form);
            // edit fires the change handlers, so setting model 1 first scopes both member pickers
            // to that model.
            view.edit("model", 1L);
            assertEquals(Arrays.asList("EntityInput", "ManualAdj"), view.f7("adjust_small"));
            view.edit("adjust_small", 105L);
            // the members on ManualAdj's long number, without the root AuditTrail
            assertEquals(Arrays.asList("ATTotal", "ATAdjust", "ManualAdj"), view.f7("adjust_show"));
            // With the model cleared the member picker does not open: f7 gives null and the form
            // posts a tip message instead.
            view.edit("model", null);
            assertNull(view.f7("adjust_small"));
            assertTrue(view.getMessages().get(0).startsWith("tip: "));
        }
    }

    @Test
    void newSmallMemberClearsShowMemberOffItsPath() throws Exception {
        for (String form : new String[]{EXPENSE, OVERALL}) {
            FormView view = open(form);
            view.edit("model", 1L);
            view.edit("adjust_small", 105L);
            // Picking ManualAdj (105) fills the show member with ATTotal by default; 104, which is
            // on ManualAdj's path, then replaces it.
            assertEquals("ATTotal", number(view, "adjust_show"));
            view.edit("adjust_show", 104L);
            // Switching the small member to 103 empties the show member 104, which the test name
            // describes as off the new member's path.
            view.edit("adjust_small", 103L);
            assertNull(view.getModel().getValue("adjust_show"));
        }
    }

    @Test
    void expenseModelChangeLoadsModelAndClearsAllowFields() throws Exception {
        FormView view = open(EXPENSE);
        // A member picked on model 1 beforehand must not survive the switch to model 2.
        view.edit("adjust_small", 105L);
        view.edit("model", 2L);
        assertEquals("EntityInput", number(view, "adjust_small"));
        // The id proves adjust_small now holds BG01's own EntityInput row, since EB01 also has a
        // member with that number.
        assertEquals(203L, ((DynamicObject) view.getModel().getValue("adjust_small")).getLong("id"));
        // the only control version of BG01 with an audit trail
        assertEquals("ATAdjust", number(view, "adjust_show"));
        // On BG01 the flags swap visibility: on_order hidden and allow_negative shown, with
        // allow_negative cleared to null rather than reset to false.
        assertFalse(view.isVisible("on_order"));
        assertTrue(view.isVisible("allow_negative"));
        assertNull(view.getModel().getValue("allow_negative"));
    }

    @Test
    void savedValuesComeBackOnBothForms() throws Exception {
        for (String form : new String[]{EXPENSE, OVERALL}) {
            FormView view = open(form);
            // 104 is ATAdjust in EB01, the expense form's opening model; 303 is EntityInput in
            // MD01, the overall form's.
            view.edit("adjust_show", form.equals(EXPENSE) ? 104L : 303L);
            view.edit("budget_balance", true);
            // btnsave writes the form's values to the store, and the next open in the same test
            // reads them back, since the store is reloaded only between tests.
            view.click("btnsave");
            assertTrue(view.getMessages().get(0).startsWith("success: "));
            FormView again = open(form);
            assertEquals(form.equals(EXPENSE) ? "ATAdjust" : "EntityInput", number(again, "adjust_show"));
            assertEquals(true, again.getModel().getValue("budget_balance"));
            // allow_negative was never edited, so the opening default false was saved and comes
            // back as false, not null.
            assertEquals(false, again.getModel().getValue("allow_negative"));
        }
    }

    @Test
    void overallOpensOnBgmdModelWithDefaults() throws Exception {
        FormView view = open(OVERALL);
        // The overall form runs under app bgm and opens on MD01 rather than EB01.
        assertEquals("bgm", view.getFormShowParameter().getAppId());
        assertEquals("MD01", number(view, "model"));
        assertEquals("EntityInput", number(view, "adjust_small"));
        assertEquals("ATTotal", number(view, "adjust_show"));
        assertEquals(false, view.getModel().getValue("allow_onorder_bill"));
        // Switching to BG01 reselects ATAdjust as the show member, just as on the expense form.
        view.edit("model", 2L);
        assertEquals("ATAdjust", number(view, "adjust_show"));
    }

    @Test
    void overallModelPickerOffersManagedModels() throws Exception {
        // The overall picker lists all three sample models, MD01 included.
        assertEquals(Arrays.asList("EB01", "BG01", "MD01"), open(OVERALL).f7("model"));
    }
}
