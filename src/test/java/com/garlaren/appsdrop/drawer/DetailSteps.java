package com.garlaren.appsdrop.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlaren.appsdrop.AppTest;
import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;
import com.meetme.android.horizontallistview.HorizontalListView;


import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the app-detail job tests. */
public abstract class DetailSteps extends AppTest {

	/** Taps the app at pos of Home's latest-apps row and waits for its detail to load. */
	static ActivityController<Appdetail> openFromHome(MainActivity main, int pos) throws Exception {
		HorizontalListView row = (HorizontalListView) main.findViewById(R.id.lvlatestapp);
		waitUntil(() -> row.getAdapter() != null && row.getAdapter().getCount() > pos);
		row.performItemClick(row.getAdapter().getView(pos, null, row), pos, pos);
		return loaded(launch(Appdetail.class));
	}

	static ActivityController<Appdetail> loaded(ActivityController<Appdetail> detail) throws Exception {
		waitUntil(() -> detail.get().findViewById(R.id.lldesc).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Shows the detail pager's page n and answers its fragment once its view is there. */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F tab(Appdetail detail, int n, Class<F> cls) throws Exception {
		((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(n);
		waitUntil(() -> find(detail, cls) != null && find(detail, cls).getView() != null);
		return (F) find(detail, cls);
	}

	private static Fragment find(Appdetail detail, Class<?> cls) {
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** Waits for an alert other than before to show and answers its title. */
	static String alertAfter(AlertDialog before) throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** The stand-in's answer to GET account/{token}/{path}, as the app asks it. */
	static JSONObject account(String token, String path) throws Exception {
		return request("GET", "account/" + token + "/" + path, "key", Constant.Key);
	}
}
