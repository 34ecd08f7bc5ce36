/*
 * Checks that a user-info answer served by TestBackend for RequestCodes.USER_INFO reaches the view
 * model's LiveData, parsed into nickName and userId. A backend is set up before each test and shut
 * down after it, and the check waits on the main looper because the load finishes asynchronously.
 */
package com.tormelin.reader.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import request.RequestCodes;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        // This must run before any idle, since Main.idleUntil drives the main looper.
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void userInfoFromTheBackendReachesTheLiveData() throws Exception {
        backend.answer(RequestCodes.USER_INFO,
                "{\"StatusCode\":10000,\"ResponseObject\":[{\"userId\":42,\"nickName\":\"Ann\",\"money\":7}]}");
        UserViewModel model = new UserViewModel();
        model.loadUserInfo();
        // Waits up to 10000 ms. It returns false if the value is still null then, so the test
        // fails here rather than on a null dereference below.
        assertTrue(Main.idleUntil(() -> model.getUserLiveData().getValue() != null, 10000));
        assertEquals("Ann", model.getUserLiveData().getValue().nickName);
        assertEquals(42, model.getUserLiveData().getValue().userId);
    }
}
