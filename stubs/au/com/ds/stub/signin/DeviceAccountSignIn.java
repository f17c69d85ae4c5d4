/*
 * Stand-in for Google sign-in, which cannot be had here: hands out a sign-in token for the first
 * Google account on the device (its name, which the stand-in cloud server takes as the account),
 * or "" when the device holds none.
 */
package au.com.ds.stub.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DeviceAccountSignIn {

    private DeviceAccountSignIn() {
    }

    public static void requestToken(Context context, Function1<String, Unit> onToken) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        onToken.invoke(accounts.length > 0 ? accounts[0].name : "");
    }
}
