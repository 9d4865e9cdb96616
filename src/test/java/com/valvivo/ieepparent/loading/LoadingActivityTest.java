package com.valvivo.ieepparent.loading;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvivo.ieepparent.TestSupport;
import com.valvivo.ieepparent.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void launcherGoesOnToSignInWhenTheGatewayDoesNotAnswer() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
