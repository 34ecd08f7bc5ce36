/*
 * Hosts WelfareFragmentImpl in a plain FragmentActivity under the tag "tab_2" and serves it a 5300
 * page with a sign module (moduleType 6102) and a task module (6103). Each test then checks the
 * list that the fragment's WelfareViewModel publishes, the dialogs it shows by tag, or the
 * requests sent when the user signs in or acts on a task. Variants come from passing button info
 * to page() or from string replacements on PAGE, most of which rewrite the second task (taskId
 * 32). The ActivityController kept in host drives pause, stop and resume to act out leaving for a
 * browser page and coming back. setUp signs in a user with id 9 and empties the click guard's map,
 * so each test starts from the same state.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.tormelin.reader.activity.BrowserActivity;
import com.tormelin.reader.ndaction.ToInWebNdAction;
import com.tormelin.welfare.R;
import com.tormelin.welfare.ui.adapter.WelfareListItem;
import com.tormelin.welfare.ui.dialog.SignResultDialog;
import com.tormelin.welfare.viewmodel.WelfareViewModel;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelfareFragmentImplTest {
    /**
     * A new backend for each test; tearDown closes it after clearing the user.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // the task button's double-click guard (ClickUtils) keeps wall-clock times across tests
        java.lang.reflect.Field last = com.tormelin.commonlib.utils.ClickUtils.class.getDeclaredField("LAST");
        last.setAccessible(true);
        ((java.util.Map<?, ?>) last.get(null)).clear();
        backend = new TestBackend();
        UserInfoData user = new UserInfoData();
        user.userId = 9;
        UserManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        backend.close();
    }

    /**
     * Set by welfareTab; the lifecycle tests call pause, stop, restart and resume on it.
     */
    private ActivityController<FragmentActivity> host;

    /** The welfare page as a tab page: added to the host's content and shown, as TabController does. */
    private FragmentActivity welfareTab() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // commitNowAllowingStateLoss adds the fragment synchronously, so pageModel can find
        // "tab_2" as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WelfareFragmentImpl(), "tab_2").commitNowAllowingStateLoss();
        return activity;
    }

    /** The 5300 page: a sign module (its calendar with a day's rewards) and a task module. */
    private static String page(String btnInfo) {
        // btnInfo is spliced inside signInfo just before dateInfos, so a non-empty value must end
        // with a comma. Task 31 has taskStatus 1 with "Claim", and task 32 has taskStatus 0 with
        // "Go"; signId 12 is expected back in the 5302 and 5303 requests.
        return "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"data\":{\"modules\":["
                + "{\"moduleType\":6102,\"signInfo\":{\"title\":\"Day 3\",\"signId\":12,\"hasSignToday\":false," + btnInfo
                + "\"dateInfos\":[{\"days\":\"3\",\"IsToday\":true,\"rewardList\":[{\"img\":\"\",\"title\":\"+20 coins\"}]}]}},"
                + "{\"moduleType\":6103,\"num\":5,\"tasks\":[{\"taskId\":31,\"taskType\":2,\"taskStatus\":1,"
                + "\"title\":\"Read 10 minutes\",\"btnText\":\"Claim\"},{\"taskId\":32,\"taskType\":2,\"taskStatus\":0,"
                + "\"title\":\"Add a book\",\"btnText\":\"Go\"}]}]}}]}";
    }

    private static final String PAGE = page("");

    private static WelfareViewModel pageModel(FragmentActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("tab_2");
        // ViewModelProvider on the fragment gives the view model scoped to that fragment, which is
        // the one whose live data the tests read.
        return new ViewModelProvider(page).get(WelfareViewModel.class);
    }

    /** Opens the sign-in dialog the page shows for today and taps its button. */
    private static void tapSignDialogButton(FragmentActivity activity) throws Exception {
        // Waits first for the dialog fragment by tag, then for its Dialog to exist with btn_group,
        // since the Dialog is created after the fragment is added.
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sign_dialog") != null, 5000));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sign_dialog");
        assertTrue(Main.idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(R.id.btn_group) != null, 5000));
        dialog.getDialog().findViewById(R.id.btn_group).performClick();
    }

    @Test
    public void welfareTabShowsTheSignModuleFrom5300AndChecksInWithRewards() throws Exception {
        backend.answer(5300, PAGE);
        backend.answer(5302, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{"
                + "\"checkInRewardList\":[{\"img\":\"\",\"title\":\"+20 coins\"}]}]}");
        FragmentActivity activity = welfareTab();
        WelfareViewModel model = pageModel(activity);
        assertTrue(Main.idleUntil(() -> model.getListLiveData().getValue() != null, 10000));
        assertEquals("5300", backend.request(5300).getRequestUrl().queryParameter("qt"));
        // The sign module comes first in the list, with item type 2.
        WelfareListItem sign = model.getListLiveData().getValue().get(0);
        assertEquals(2, sign.getItemType());
        assertEquals("Day 3", sign.getSignDto().info().getTitle());
        assertEquals("+20 coins", sign.getSignDto().info().getDateInfos().get(0).getRewardList().get(0).getTitle());

        // The page opens the sign-in dialog for today; its button checks in.
        tapSignDialogButton(activity);
        assertTrue(Main.idleUntil(() -> backend.request(5302) != null, 10000));
        // A plain check-in sends checkType "0" together with the page's signId of 12.
        assertEquals("0", backend.request(5302).getRequestUrl().queryParameter("checkType"));
        assertEquals("12", backend.request(5302).getRequestUrl().queryParameter("signId"));

        // The rewards of the check-in are shown, and the header is fetched again.
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sign_result_dialog") != null, 10000));
        SignResultDialog result = (SignResultDialog) activity.getSupportFragmentManager().findFragmentByTag("sign_result_dialog");
        assertEquals("+20 coins", result.layoutBinding.num1.nameTv.getText().toString());
        // The one reward is on show, with no empty slots beside it.
        Main.idleUntil(() -> false, 300);
        assertTrue(result.layoutBinding.num1.getRoot().isShown() && result.layoutBinding.num1.getRoot().getWidth() > 0);
        // Only one reward was returned, so slots num4 and num5 must not be on show.
        assertTrue(!result.layoutBinding.num4.getRoot().isShown() && !result.layoutBinding.num5.getRoot().isShown());
        assertTrue(Main.idleUntil(() -> backend.request(5305) != null, 10000));
    }

    @Test
    public void makeUpSignInOpensItsPageAndSends5303WhenTheUserComesBack() throws Exception {
        String link = ToInWebNdAction.createAction("http://localhost/makeup");
        // A btnType 1 button whose link opens a web page; tapping it starts BrowserActivity and
        // must not send 5303 yet.
        backend.answer(5300, page("\"btnInfo\":{\"btnTitle\":\"Make up\",\"btnType\":1,\"btnEnable\":true,\"btnLink\":\"" + link + "\"},"));
        backend.answer(5303, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        FragmentActivity activity = welfareTab();
        WelfareViewModel model = pageModel(activity);
        assertTrue(Main.idleUntil(() -> model.getListLiveData().getValue() != null, 10000));

        tapSignDialogButton(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertNull(backend.request(5303));

        // Back from the make-up page: the sign-in data is fetched again.
        host.pause().stop().restart().start().resume();
        assertTrue(Main.idleUntil(() -> backend.request(5303) != null, 10000));
        assertEquals("12", backend.request(5303).getRequestUrl().queryParameter("signId"));
    }

    /** The task row the page shows for the task, once the list is laid out. */
    private static View taskRow(FragmentActivity activity, String title) throws Exception {
        // A one-element array carries the row out of the lambda, which can only capture
        // effectively final locals; the first row whose title matches wins.
        View[] row = new View[1];
        assertTrue(Main.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.welfare_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.title);
                if (text != null && title.equals(text.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000));
        return row[0];
    }

    @Test
    public void taskRowShowsItsButtonThatClaimsWith5307AndShowsTheRewards() throws Exception {
        backend.answer(5300, PAGE);
        backend.answer(5307, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"data\":{\"taskId\":31,"
                + "\"dataType\":2,\"rewardPopup\":{\"rewards\":[{\"rewardText\":\"+50 coins\"}]}}}]}");
        FragmentActivity activity = welfareTab();
        WelfareViewModel model = pageModel(activity);
        View row = taskRow(activity, "Read 10 minutes");
        assertEquals("Claim", ((TextView) row.findViewById(R.id.action_text)).getText().toString());
        assertTrue("the title has room beside the button", row.findViewById(R.id.title).getWidth() > 0);
        // Worked bound: in a list 1000 px wide the row must be wider than 900 px.
        assertTrue("the row spans the list", row.getWidth() > ((View) row.getParent()).getWidth() * 9 / 10);
        // A second task of the same type gets a row of its own.
        assertEquals("Go", ((TextView) taskRow(activity, "Add a book").findViewById(R.id.action_text)).getText().toString());

        // Clicking task 31's action sends 5307 with taskId 31; the answer's dataType 2 and
        // rewardPopup lead to task_result_dialog and to the rewards published on
        // getSignRewardsLiveData.
        row.findViewById(R.id.action).performClick();
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("task_result_dialog") != null, 10000));
        assertEquals("31", backend.request(5307).getRequestUrl().queryParameter("taskId"));
        assertEquals("+50 coins", model.getSignRewardsLiveData().getValue().get(0).getTitle());
    }

    @Test
    public void readingLadderShowsThatItsReachedStepCanBeClaimed() throws Exception {
        // Task 32 gains a two-step ladder: 10 min already reached (taskStatus 1) and 30 min not
        // yet reached (taskStatus 0).
        backend.answer(5300, PAGE.replace("\"taskId\":32,\"taskType\":2,", "\"taskId\":32,\"taskType\":2,\"ladderTaskProgress\":["
                + "{\"needValue\":10,\"needValueText\":\"10 min\",\"taskStatus\":1},"
                + "{\"needValue\":30,\"needValueText\":\"30 min\",\"taskStatus\":0}],"));
        FragmentActivity activity = welfareTab();
        View row = taskRow(activity, "Add a book");
        TextView[] step = new TextView[2];
        // Waits until both step rows exist and their titles are on screen.
        assertTrue(Main.idleUntil(() -> {
            RecyclerView ladder = row.findViewById(R.id.progress_list);
            if (ladder == null || ladder.getChildCount() < 2) return false;
            step[0] = ladder.getChildAt(0).findViewById(R.id.title);
            step[1] = ladder.getChildAt(1).findViewById(R.id.title);
            return step[0].isShown() && step[1].isShown();
        }, 10000));
        // A reached step shows the claim text in place of its needValueText.
        assertEquals(activity.getString(R.string.wc_reward_task_button_claim), step[0].getText().toString());
        assertEquals("30 min", step[1].getText().toString());
    }

    @Test
    public void browseTaskIsNotDoneWhenTheUserComesBackBeforeItsBrowsingSeconds() throws Exception {
        String link = ToInWebNdAction.createAction("http://localhost/browse");
        // The second task is a browse task: its page must be read for 30 seconds.
        backend.answer(5300, PAGE.replace("\"taskId\":32,\"taskType\":2,",
                "\"taskId\":32,\"taskType\":121,\"browsingSeconds\":30,\"btnNdaction\":\"" + link + "\","));
        // 5231 is answered so that a request, if one were sent, would succeed; the check is that
        // none was sent.
        backend.answer(5231, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        FragmentActivity activity = welfareTab();
        View row = taskRow(activity, "Add a book");
        Main.tap(activity, row.findViewById(R.id.action));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());

        // Back after a second and a half of the thirty the task asks for: the task is not done.
        host.pause().stop();
        Main.idleUntil(() -> false, 1500);
        host.restart().start().resume();
        Main.idleUntil(() -> false, 1500);
        assertNull(backend.request(5231));
    }

    @Test
    public void watchTaskWithoutCountdownOpensItsPageOnceTheServerTimeIsKnown() throws Exception {
        String link = ToInWebNdAction.createAction("http://localhost/watch");
        backend.answer(5300, PAGE.replace("\"taskId\":32,\"taskType\":2,",
                "\"taskId\":32,\"taskType\":2,\"taskStyleType\":6,\"btnNdaction\":\"" + link + "\","));
        // The welfare manager gets System.currentTimeMillis as its time source, and the finally
        // block sets it back to null so later tests do not inherit it.
        app.welfare.WelfareManager.INSTANCE.setTimeProvider(System::currentTimeMillis);
        try {
            FragmentActivity activity = welfareTab();
            Main.tap(activity, taskRow(activity, "Add a book").findViewById(R.id.action));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            app.welfare.WelfareManager.INSTANCE.setTimeProvider(null);
        }
    }

    @Test
    public void headerShowsCoinsGiftCoinsAndPointsSideBySide() throws Exception {
        // A header object is inserted at the start of data, carrying coin 120, gift 30 and point
        // 7.
        backend.answer(5300, PAGE.replace("{\"data\":{", "{\"data\":{\"header\":{\"coin\":\"120\",\"gift\":\"30\",\"point\":\"7\"},"));
        FragmentActivity activity = welfareTab();
        assertTrue(Main.idleUntil(() -> activity.findViewById(R.id.point_tv) != null
                && "7".contentEquals(((TextView) activity.findViewById(R.id.point_tv)).getText()), 10000));
        Main.idleUntil(() -> false, 300);
        assertTrue(activity.findViewById(R.id.gift_group).getWidth() > 0);
        assertTrue(activity.findViewById(R.id.point_group).getWidth() > 0);
        // A coin group narrower than the whole user info group leaves room for the gift and point
        // groups beside it.
        assertTrue(activity.findViewById(R.id.coin_group).getWidth() < activity.findViewById(R.id.user_info_group).getWidth());
    }

    @Test
    public void signCardButtonInTheListChecksInAfterTheDialogWasClosed() throws Exception {
        backend.answer(5300, PAGE);
        backend.answer(5302, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        FragmentActivity activity = welfareTab();
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sign_dialog") != null, 5000));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sign_dialog")).dismissAllowingStateLoss();
        View[] button = new View[1];
        assertTrue(Main.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.welfare_list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // Keeps the first btn_group found among the list's rows, which belongs to the sign
                // card.
                if (button[0] == null) button[0] = list.getChildAt(i).findViewById(R.id.btn_group);
            }
            return button[0] != null;
        }, 10000));
        button[0].performClick();
        assertTrue(Main.idleUntil(() -> backend.request(5302) != null, 10000));
        assertEquals("12", backend.request(5302).getRequestUrl().queryParameter("signId"));
    }

    @Test
    public void refusedClaimShowsItsMessage() throws Exception {
        backend.answer(5300, PAGE);
        // dataType 1 with no rewardPopup is the refused answer, and it should end in the
        // collection-failed toast.
        backend.answer(5307, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"data\":{\"taskId\":31,\"dataType\":1}}]}");
        FragmentActivity activity = welfareTab();
        WelfareViewModel model = pageModel(activity);
        assertTrue(Main.idleUntil(() -> model.getListLiveData().getValue() != null, 10000));
        WelfareListItem task = null;
        for (WelfareListItem item : model.getListLiveData().getValue()) {
            // Keeps the first item that carries a task, which is task 31.
            if (item.getTask() != null && task == null) task = item;
        }
        // The claim is sent through the view model directly, not by a tap.
        model.requestTaskRewardForTask(task.getTask());
        assertTrue(Main.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(activity.getString(R.string.wc_reward_collection_failed), ShadowToast.getTextOfLatestToast());
    }
}
