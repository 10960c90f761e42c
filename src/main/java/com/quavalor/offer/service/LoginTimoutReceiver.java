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
		Intent intent2=new Intent(context,SHContainerActivity.class);
		intent2.putExtra("class", OfferLoginFragment.class.getName());
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent2);
	}

}
