package com.solmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solmerex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The language rows: the app starts again in the chosen language and keeps it. */
public class LanguageTest extends AppTest {

    // Picks a row of the language popup and starts the MainActivity it asks for.
    private MainActivity pick(int row) {
        click(settings(), R.id.language_btn);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void germanThenChinese() {
        startConnected();
        pick(R.id.de_ll);
        assertTrue(shadowOf(gatt()).isClosed());
        assertTrue(ShadowLog.getLogsForTag("onchange").size() > 0);

        assertEquals("Speichern", text(settings(), R.id.btn_save));
        assertEquals("Los", text(main(), R.id.btn_run));
        click(settings(), R.id.btn_save);
        assertEquals("Speichern fehlgeschlagen: Schiene nicht verbunden", toast());

        start(); // a new start keeps it
        assertEquals("Sprache", text(settings(), R.id.language_btn));

        pick(R.id.cn_ll);
        assertEquals("后退1步", text(main(), R.id.btn_step_backward));
        assertEquals("运行", text(main(), R.id.btn_run));
    }
}
