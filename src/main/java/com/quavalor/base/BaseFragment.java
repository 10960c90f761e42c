package com.quavalor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base of the app's screens: binds the @ViewInit fields and their onClick methods, and finds the
 * title bar of the layout, if it has one.
 */
public class BaseFragment extends Fragment {
	protected DetailTitlebar mDetailTitlebar;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Null when the layout has no detailTitlebar view.
		mDetailTitlebar = (DetailTitlebar) view.findViewById(R.id.detailTitlebar);
		// Walks from the concrete class up to, but not including, BaseFragment, so fields declared
		// in intermediate classes are bound too.
		for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInit init = field.getAnnotation(ViewInit.class);
				if (init != null) {
					bind(view, field, init);
				}
			}
		}
	}

	private void bind(View view, Field field, ViewInit init) {
		try {
			// A missing id leaves the field null and sets no listener.
			View v = view.findViewById(init.id());
			field.setAccessible(true);
			field.set(this, v);
			if (v != null && init.onClick().length() > 0) {
				// Searches the whole hierarchy for a one-View method; if none exists, the
				// exception below names the field and fails onViewCreated.
				final Method method = findMethod(init.onClick());
				method.setAccessible(true);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clicked) {
						try {
							method.invoke(BaseFragment.this, clicked);
						} catch (Exception e) {
							// An exception from the handler is rethrown unchecked.
							throw new RuntimeException(e);
						}
					}
				});
			}
		} catch (Exception e) {
			throw new RuntimeException("@ViewInit " + field.getName(), e);
		}
	}

	private Method findMethod(String name) throws NoSuchMethodException {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, View.class);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Called by SHContainerActivity for each key press; true when the screen has handled it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// false lets SHContainerActivity fall back to the activity's default key handling.
		return false;
	}

	/** Lays the guide picture over the screen until it is tapped. */
	public void setGuideLayout(int layoutId) {
		final ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
		// root supplies layout params only; the view is attached below.
		final View guide = getActivity().getLayoutInflater().inflate(layoutId, root, false);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the guide removes it.
				root.removeView(guide);
			}
		});
		root.addView(guide);
	}
}
