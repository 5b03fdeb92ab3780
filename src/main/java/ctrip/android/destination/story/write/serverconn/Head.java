/*
 * Request header carrying client, login and version identifiers for server calls. buildHead reads
 * them at call time from app config, the login manager, the client id service, device info and the
 * default shared preferences, so each header reflects the login state at the moment it is built.
 */
package ctrip.android.destination.story.write.serverconn;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.config.CtripConfig;
import ctrip.business.login.CtripLoginManager;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;

public class Head {

    public String auth;
    public String cid;
    public String ctok;
    public String cver;
    public String lang;
    public String sauth;
    public String sid;
    public String syscode;

    public Head(String auth, String cid, String ctok, String cver, String sauth, String sid, String syscode) {
        super();
        this.auth = auth;
        this.cid = cid;
        this.ctok = ctok;
        this.cver = cver;
        this.sauth = sauth;
        this.sid = sid;
        this.syscode = syscode;
    }

    public Head() {
    }

    /**
     * The parameterized constructor has no lang parameter; this builder is where lang gets filled.
     * sauth falls back to an empty string when no "sauth" preference has been stored.
     */
    public static Head buildHead() {
        Head head = new Head();
        head.syscode = CtripConfig.SYSTEMCODE;
        head.auth = CtripLoginManager.getLoginTicket();
        head.lang = CtripConfig.LANGUAGE;
        head.cid = ClientID.getClientID();
        head.ctok = DeviceInfoUtil.getAndroidID();
        head.cver = CtripConfig.VERSION;
        head.sid = CtripConfig.SOURCEID;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FoundationContextHolder
                .getApplication());
        head.sauth = sp.getString("sauth", "");
        return head;
    }
}
