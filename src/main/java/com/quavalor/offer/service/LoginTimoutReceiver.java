/*
 * Clears the stored session by setting it to an empty string, then opens the container activity
 * hosting the login fragment so the user can sign in again.
 */
package com.quavalor.offer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavalor.base.SHContainerActivity;
import com.quavalor.offer.home.OfferLoginFragment;
import com.next.util.SHEnvironment;

public class LoginTimoutReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		SHEnvironment.getInstance().setSession("");
		Intent loginIntent=new Intent(context,SHContainerActivity.class);
		loginIntent.putExtra("class", OfferLoginFragment.class.getName());
		// The receiver's context is not an activity, so starting an activity needs a new task.
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(loginIntent);
	}

}
