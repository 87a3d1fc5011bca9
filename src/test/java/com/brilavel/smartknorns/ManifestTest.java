/*
 * Robolectric checks of what the package manager and system broadcasts find declared for the app.
 * These are the two widget providers and their layouts, the widget's next-device update for a
 * stored plug and for none, a cloud push ending in a notification, and two screens started by
 * class. Each widget test places a widget through the shadow AppWidgetManager, sends the
 * provider's next-device broadcast and idles the main looper before reading the widget's view; the
 * first one also runs with AppStart.WidgetHost as a shadow.
 */
package com.brilavel.smartknorns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.IkairActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.provider.FirstWidgetProvider;
import com.brilavel.smartknorns.provider.NewFirstWidgetProvider;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the system finds in the manifest: the home-screen widgets, the push receiver, screens started by name. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    /**
     * The application under test; its package manager answers from the app's manifest.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = AppStart.WidgetHost.class)
    public void theWidgetsAreOfferedAndShowAStoredPlugWhenUpdated() throws Exception {
        // One entry per receiver in this package that handles the widget update action, written as
        // the receiver's class name and the entry name of its provider XML's initialLayout.
        List<String> offered = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA)) {
            // Only GET_META_DATA fills metaData; the provider meta-data's int is the XML resource
            // id.
            XmlResourceParser provider = app.getResources().getXml(
                    info.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Advances past the document start to the root element, whose attributes hold the
            // layout.
            while (provider.next() != XmlPullParser.START_TAG) {
            }
            // The attribute is read in the android namespace with 0 as default; a provider with no
            // initialLayout would give 0, and getResourceEntryName would then throw.
            offered.add(info.activityInfo.name + " " + app.getResources().getResourceEntryName(
                    provider.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)));
        }
        // The comparison is by list order, so the two providers must come back from the query in
        // this order.
        assertEquals(Arrays.asList(FirstWidgetProvider.class.getName() + " widget_layout",
                NewFirstWidgetProvider.class.getName() + " new_widget_layout"), offered);

        // A named plug, stored online and open, then given a home-screen shortcut by its database
        // id. The widget's text is expected to come from this plug.
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-01");
        plug.setName("Lamp");
        plug.setVersion(2);
        plug.setStatus("open");
        plug.setIsOnline(1);
        DeviceDao.saveDevice(app, plug);
        ShortcutDao.addShortcutByDeviceid(app, DeviceDao.getDeviceByMac(app, plug.getMac()).getId());
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The placed widget's id, used afterwards to read back the view the provider's update
        // built.
        int placed = shadowOf(widgets).createWidget(FirstWidgetProvider.class, R.layout.widget_layout);
        // the widget's "next device" button
        app.sendBroadcast(new Intent(app, FirstWidgetProvider.class).addCategory(Intent.CATEGORY_ALTERNATIVE)
                .setData(Uri.parse("custom:2")));
        // Idling lets the broadcast reach the provider and its update be applied before the view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView shown = (TextView) shadowOf(widgets).getViewFor(placed).findViewById(R.id.widgetButton);
        // The device's name, a newline, then its mac in parentheses.
        assertEquals("Lamp\n(ac-cf-23-00-00-01)", shown.getText().toString());
    }

    @Test
    public void theOldWidgetPlacedBeforeAnyDeviceIsAddedShowsNoneAndTakesATap() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int placed = shadowOf(widgets).createWidget(FirstWidgetProvider.class, R.layout.widget_layout);
        // the widget's "next device" button
        app.sendBroadcast(new Intent(app, FirstWidgetProvider.class).addCategory(Intent.CATEGORY_ALTERNATIVE)
                .setData(Uri.parse("custom:2")));
        shadowOf(Looper.getMainLooper()).idle();

        TextView shown = (TextView) shadowOf(widgets).getViewFor(placed).findViewById(R.id.widgetButton);
        // With no device stored, the button's text is empty and the broadcast must still be
        // handled without failing the test.
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void aCloudPushIsDeliveredToItsReceiverAndNotified() {
        // The push action with its JSON payload as an extra, limited to this package; exactly one
        // notification must follow.
        app.sendBroadcast(new Intent("com.avos.UPDATE_STATUS").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", "{\"alert\":\"Lamp is on\",\"deviceID\":\"ac-cf-23-00-00-01\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void screensStartedByNameAreDeclared() {
        PackageManager pm = app.getPackageManager();
        // a tile of an Ikair sensor (HomeDeviceFragment), and the AP configuration tool
        assertNotNull(pm.resolveActivity(new Intent(app, IkairActivity.class), 0));
        assertNotNull(pm.resolveActivity(new Intent(app, com.garrevik.MainActivity.class), 0));
    }
}
