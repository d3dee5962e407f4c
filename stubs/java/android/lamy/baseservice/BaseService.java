// Stands in for the DH board's base service (android.lamy.baseservice.BaseService), which takes
// JSON requests by service name. It answers the "display" and "net" requests of Screen, Wifi and
// Wired: one screen, sized as the Android display; rotation, backlight, screen parameters and MAC
// addresses as it was last told (rotation 0 and backlight on at start, the others unknown until
// set). Requests it has no source for (type, firmware version, screenshots) throw LamyException.
package android.lamy.baseservice;

import android.content.res.Resources;
import android.lamy.baseservice.exception.LamyException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {
    private static BaseService sService;
    private final Map<String, Object> mKept = new HashMap<>();

    public static synchronized BaseService getService() {
        if (sService == null) {
            sService = new BaseService();
        }
        return sService;
    }

    public synchronized JSONObject request(String srvName, String method, JSONObject param)
            throws LamyException {
        int index = param == null ? 0 : param.optInt("index");
        JSONObject reply = new JSONObject();
        try {
            switch (srvName + "." + method) {
                case "display.getScreenNum":
                    return reply.put("num", 1);
                case "display.getWidth":
                    return reply.put("width", Resources.getSystem().getDisplayMetrics().widthPixels);
                case "display.gethight":
                    return reply.put("hight", Resources.getSystem().getDisplayMetrics().heightPixels);
                case "display.setRotation":
                    return keep("rotation", index, param.get("rotation"));
                case "display.getRotation":
                    return reply.put("rotation", kept("rotation", index, 0));
                case "display.setBackLight":
                    return keep("backlight", index, param.get("on"));
                case "display.getBackLightState":
                    return reply.put("on", kept("backlight", index, true));
                case "display.setScreenParameters":
                    return keep("screenparams", index, param.get("screenparams"));
                case "display.getScreenParameters":
                    return reply.putOpt("screenparams", kept("screenparams", index, null));
                case "net.setWifiMacAddress":
                    return keep("wifiMac", index, param.get("macAddr"));
                case "net.getWifiMacAddress":
                    return reply.putOpt("macAddr", kept("wifiMac", index, null));
                case "net.setWiredMacAddress":
                    return keep("wiredMac", index, param.get("macAddr"));
                case "net.getWiredMacAddress":
                    return reply.putOpt("macAddr", kept("wiredMac", index, null));
                default:
                    throw new LamyException(srvName + " has no request " + method);
            }
        } catch (JSONException e) {
            throw new LamyException(method + ": " + e.getMessage());
        }
    }

    private JSONObject keep(String what, int index, Object value) {
        mKept.put(what + index, value);
        return new JSONObject();
    }

    private Object kept(String what, int index, Object initial) {
        return mKept.containsKey(what + index) ? mKept.get(what + index) : initial;
    }
}
