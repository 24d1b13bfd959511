/*
 * Checks the query screens against the test backend: the question set AskQuesFragment offers per
 * role, its message validation, and how ReplyAskQuesFragment handles accepted and refused replies.
 * Success is seen through the latest toast, refusals through the VollyServices progress dialog
 * closing, and stored queries through what the backend prints to System.out, which sendPrinting
 * captures. The last test closes the loop by logging in as the asker and waiting for the admin's
 * reply to land in the local NotificationDAO.
 */
package com.garlarex.sihapps;

import android.widget.SpinnerAdapter;

import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;
import com.garlarex.sihapps.viewcontrollers.HomeActivity;
import com.garlarex.sihapps.viewcontrollers.fragments.AskQuesFragment;
import com.garlarex.sihapps.viewcontrollers.fragments.ReplyAskQuesFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Asking a query, and the admin's reply reaching the asker. */
public class QueryTest extends AppTestBase {

    private static List<String> subjects(AskQuesFragment ask) {
        // Items are read through the adapter and turned into strings so they compare directly with
        // the string-array resources.
        SpinnerAdapter adapter = ask.subjectSpinner.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    private static List<String> questionSet(int array) {
        // Expected subjects come from the app's own resources, so the tests follow any edit to
        // those arrays.
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(array));
    }

    /** Taps send until the success toast shows; returns what the backend printed meanwhile (one line per stored query). */
    private static String sendPrinting(AskQuesFragment ask) {
        // The original stream is kept so the finally block restores it even if the wait fails;
        // otherwise later output would go into the buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each backend line reach the buffer as it is printed.
        System.setOut(new PrintStream(printed, true));
        try {
            ask.btnSend.performClick();
            waitUntil(() -> "Query submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    /** Idles until the request's progress dialog is gone, i.e. its answer has been handled. */
    private static void waitForAnswer() {
        // Used where no success toast will come, so the toast cannot mark the end of the request.
        waitUntil(() -> !VollyServices.getInstance().m_dialogProgress.isShowing());
    }

    @Test
    public void studentAsksAQuery() throws Exception {
        String email = registerOnBackend("Student", 3, "Goa");
        AskQuesFragment ask = (AskQuesFragment) openTile(logIn(email, "secret1"), R.string.ask_query);
        // Role 3 is offered the student set.
        assertEquals(questionSet(R.array.student_question_set), subjects(ask));
        // Position 1 is chosen and the expected print names the same item, so the subject sent is
        // the spinner's selection.
        ask.subjectSpinner.setSelection(1);
        ask.messageField.setText("When does registration close?");
        String printed = sendPrinting(ask);
        // A cleared field marks the success path.
        assertEquals("", ask.messageField.getText().toString());
        // The backend line reads "from <email>: Role : Student <subject>", so both the role name
        // and the chosen subject travel with the query.
        assertTrue(printed, printed.contains("from " + email + ": Role : Student " + subjects(ask).get(1)));
    }

    /** Each role asks from its own question set; any other role falls back to the student set. */
    @Test
    public void questionSetFollowsTheRole() throws Exception {
        // Pairs of role id and expected array; role 5 has no set of its own here and must get the
        // student set.
        int[][] roleToSet = {{7, R.array.mentor_question_set}, {8, R.array.evaluators_question_set},
                {9, R.array.ministries_question_set}, {12, R.array.organizations_question_set}, {5, R.array.student_question_set}};
        for (int[] pair : roleToSet) {
            // Each role gets a fresh registration and login, so the set is decided by the
            // logged-in user.
            AskQuesFragment ask = (AskQuesFragment) openTile(logIn(registerOnBackend("Role" + pair[0], pair[0], "Goa"), "secret1"), R.string.ask_query);
            assertEquals("role " + pair[0], questionSet(pair[1]), subjects(ask));
        }
    }

    /** An empty or too short message is refused without a request; only the valid one is stored. */
    @Test
    public void shortMessagesAreRefused() throws Exception {
        String email = registerOnBackend("Short", 3, "Goa");
        AskQuesFragment ask = (AskQuesFragment) openTile(logIn(email, "secret1"), R.string.ask_query);
        // First an empty message, then three characters: both are refused with field errors and
        // the text is left in place.
        ask.btnSend.performClick();
        assertEquals("Please Enter message!", String.valueOf(ask.messageField.getError()));
        ask.messageField.setText("abc");
        ask.btnSend.performClick();
        assertEquals("Please enter more than 4 character!", String.valueOf(ask.messageField.getError()));
        assertEquals("abc", ask.messageField.getText().toString());
        ask.messageField.setText("Where is the venue?");
        String printed = sendPrinting(ask);
        // The split count minus one counts occurrences of "from <email>"; exactly one proves the
        // two refused taps sent nothing.
        assertEquals(printed, 1, printed.split("from " + email).length - 1);
    }

    /** No stored user: the student list is offered, and the query the server refuses (401) keeps its message. */
    @Test
    public void aRefusedQueryKeepsItsMessage() throws Exception {
        HomeActivity home = logIn(registerOnBackend("Gone", 3, "Goa"), "secret1");
        // The stored user id is overwritten with -5 after login and before the tile opens, so the
        // form is built from that id.
        SharedPreferenceUtil.getInstance().setPrefUserId(-5);
        AskQuesFragment ask = (AskQuesFragment) openTile(home, R.string.ask_query);
        assertEquals(questionSet(R.array.student_question_set), subjects(ask));
        ask.messageField.setText("Is anyone there?");
        ask.btnSend.performClick();
        waitForAnswer();
        // The message stays in the field and no success toast appears.
        assertEquals("Is anyone there?", ask.messageField.getText().toString());
        assertNotEquals("Query submitted successfully", ShadowToast.getTextOfLatestToast());
    }

    /** A reply to a token the server does not know (404) keeps both fields and is not reported as sent. */
    @Test
    public void aRefusedReplyKeepsItsText() throws Exception {
        ReplyAskQuesFragment reply = (ReplyAskQuesFragment) openTile(logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD), R.string.reply_query);
        // A token the backend never issued.
        reply.txtTitle.setText("no-such-token");
        reply.txtMessage.setText("See the FAQ.");
        reply.btnSend.performClick();
        waitForAnswer();
        assertEquals("no-such-token", reply.txtTitle.getText().toString());
        assertNotEquals("Reply sent successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminReplyReachesTheAsker() throws Exception {
        String asker = registerOnBackend("Asker", 3, "Goa");
        // The query is posted straight to the backend to get a real token_id for the reply.
        JSONObject asked = post("askQueries/askQueries", new JSONObject().put("user_email_id", asker)
                .put("subject", "Role : Student Registration").put("emailContent", "How do I register?").toString());
        String token = asked.getJSONObject("data").getString("token_id");

        HomeActivity admin = logIn(BackendServer.ADMIN_EMAIL, BackendServer.ADMIN_PASSWORD);
        ReplyAskQuesFragment reply = (ReplyAskQuesFragment) openTile(admin, R.string.reply_query);
        reply.txtTitle.setText(token);
        reply.txtMessage.setText("Use the registration form in the app.");
        reply.btnSend.performClick();
        waitUntil(() -> "Reply sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Both reply fields are cleared on success.
        assertEquals("", reply.txtTitle.getText().toString());
        assertEquals("", reply.txtMessage.getText().toString());

        // Logging in as the asker syncs notifications; the reply is then matched by its
        // description text.
        logIn(asker, "secret1");
        // Polls the local table until a row whose description is the reply text appears.
        waitUntil(() -> {
            for (NotificationDTO n : NotificationDAO.getInstance().getAllNotifications()) {
                if ("Use the registration form in the app.".equals(n.getNotification_description())) {
                    return true;
                }
            }
            return false;
        });
    }
}
