package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.tormelin.welfare.ui.adapter.WelfareListItem;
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

@RunWith(RobolectricTestRunner.class)
public class WelfareFragmentImplTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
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

    /** The welfare page as a tab page: added to the host's content and shown, as TabController does. */
    private FragmentActivity welfareTab() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WelfareFragmentImpl(), "tab_2").commitNowAllowingStateLoss();
        return activity;
    }

    private static final String PAGE = "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"data\":{\"modules\":["
            + "{\"moduleType\":6102,\"signInfo\":{\"title\":\"Day 3\",\"signId\":12,\"hasSignToday\":false}},"
            + "{\"moduleType\":6103,\"num\":5,\"tasks\":[{\"taskId\":31,\"taskType\":2,\"taskStatus\":1}]}]}}]}";

    private static WelfareViewModel pageModel(FragmentActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("tab_2");
        return new ViewModelProvider(page).get(WelfareViewModel.class);
    }

    @Test
    public void welfareTabShowsTheSignModuleFrom5300AndChecksIn() throws Exception {
        backend.answer(5300, PAGE);
        backend.answer(5302, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        FragmentActivity activity = welfareTab();
        WelfareViewModel model = pageModel(activity);
        assertTrue(Main.idleUntil(() -> model.getListLiveData().getValue() != null, 10000));
        assertEquals("5300", backend.request(5300).getRequestUrl().queryParameter("qt"));
        WelfareListItem sign = model.getListLiveData().getValue().get(0);
        assertEquals(2, sign.getItemType());
        assertEquals("Day 3", sign.getSignDto().info().getTitle());

        // The page opens the sign-in dialog for today; its button checks in.
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sign_dialog") != null, 5000));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sign_dialog");
        assertTrue(Main.idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(com.tormelin.welfare.R.id.btn_group) != null, 5000));
        dialog.getDialog().findViewById(com.tormelin.welfare.R.id.btn_group).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(5302) != null, 10000));
        assertEquals("0", backend.request(5302).getRequestUrl().queryParameter("checkType"));
        assertEquals("12", backend.request(5302).getRequestUrl().queryParameter("signId"));
    }

    @Test
    public void claimedTaskSends5307AndShowsItsRewards() throws Exception {
        backend.answer(5300, PAGE);
        backend.answer(5307, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"data\":{\"taskId\":31,"
                + "\"dataType\":2,\"rewardPopup\":{\"rewards\":[{\"rewardText\":\"+50 coins\"}]}}}]}");
        FragmentActivity activity = welfareTab();
        WelfareViewModel model = pageModel(activity);
        assertTrue(Main.idleUntil(() -> model.getListLiveData().getValue() != null, 10000));
        WelfareListItem task = null;
        for (WelfareListItem item : model.getListLiveData().getValue()) {
            if (item.getTask() != null) task = item;
        }
        model.requestTaskRewardForTask(task.getTask());
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("task_result_dialog") != null, 10000));
        assertEquals("31", backend.request(5307).getRequestUrl().queryParameter("taskId"));
        assertEquals("+50 coins", model.getSignRewardsLiveData().getValue().get(0).getTitle());
    }
}
