/*
 * Stand-in for the Cling UPnP library (org.teleal.cling): the control point's search.
 * These machines have no LAN multicast, so search() does not send SSDP: on a background thread it
 * fetches (HTTP GET) the device description at each URL of the comma-separated Java system
 * property "cling.search.locations", builds a RemoteDevice from it and adds it to the registry,
 * which tells its listeners. Locations that do not answer or answer badly are skipped.
 */
package org.teleal.cling.controlpoint;

import android.util.Log;
import android.util.Xml;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceType;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ControlPoint {

    public static final String LOCATIONS_PROPERTY = "cling.search.locations";

    private static final String TAG = "ClingStandIn";
    private static final int TIMEOUT_MS = 5000;
    private static final String[] FIELDS = {"deviceType", "friendlyName", "manufacturer", "modelName",
            "modelDescription", "serialNumber", "UPC", "presentationURL", "UDN"};

    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public void search() {
        final String locations = System.getProperty(LOCATIONS_PROPERTY, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String location : locations.split(",")) {
                    location = location.trim();
                    if (location.length() == 0) {
                        continue;
                    }
                    try {
                        registry.addDevice(read(new URL(location)));
                    } catch (Exception e) {
                        Log.w(TAG, "skipped " + location + ": " + e);
                    }
                }
            }
        }, "cling-standin-search").start();
    }

    /** Reads one device description (the root device's fields). */
    private static RemoteDevice read(URL location) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) location.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        Map<String, String> values = new HashMap<String, String>();
        String urlBase = null;
        try {
            if (conn.getResponseCode() != 200) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            int deviceDepth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    if (name.equals("device")) {
                        deviceDepth++;
                    } else if (name.equals("URLBase") && deviceDepth == 0) {
                        urlBase = parser.nextText().trim();
                    } else if (deviceDepth == 1 && isField(name) && !values.containsKey(name)) {
                        values.put(name, parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && localName(parser.getName()).equals("device")) {
                    deviceDepth--;
                }
            }
        } finally {
            conn.disconnect();
        }
        if (values.get("deviceType") == null || values.get("UDN") == null) {
            throw new Exception("no root device with deviceType and UDN");
        }
        URL base = urlBase != null && urlBase.length() > 0 ? new URL(urlBase) : location;
        String presentation = values.get("presentationURL");
        URI presentationURI = presentation != null && presentation.length() > 0
                ? base.toURI().resolve(presentation) : null;
        Log.d(TAG, "found " + values.get("friendlyName") + " (" + values.get("manufacturer") + " "
                + values.get("modelName") + ") " + values.get("UDN") + " at " + location);
        DeviceDetails details = new DeviceDetails(base, values.get("serialNumber"), values.get("UPC"),
                presentationURI, new ModelDetails(values.get("modelName"), values.get("modelDescription")));
        return new RemoteDevice(values.get("UDN"), new DeviceType(values.get("deviceType")), details);
    }

    private static boolean isField(String name) {
        for (String field : FIELDS) {
            if (field.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
