/*
 * Lists apps related to the current detail in a grid. On view creation it clears slist and starts
 * a background task that reads the relatedApps array from the already-loaded Savedata.detailObj.
 * Each entry becomes a string map under the keys id, title, cat, price and imgIcon. onPostExecute
 * hands the list to a new RelatedAdapter bound to the grid. With a code other than "200", only
 * error is stored and the grid gets an empty list.
 */
package com.garlaren.appsdrop.drawer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.RelatedAdapter;
import com.garlaren.appsdrop.constant.Key;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_related extends Fragment{
	private GridView gv;
	private String valid,error;
	RelatedAdapter adp;
	ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_related,container, false);
		
		gv = (GridView) view.findViewById(R.id.grid);
		// slist is a field that outlives the view, so clearing it here keeps a recreated view from
		// showing the rows twice.
		slist.clear();
		new getRelated().execute();
		
		return view;
	}

	
	class getRelated extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {          
			
			JSONObject jo = Savedata.detailObj;
			try {
				valid = jo.getString("code");
				if(valid.equalsIgnoreCase("200")){
					JSONObject jb = jo.getJSONObject(Key.Response);
					JSONArray ja = jb.getJSONArray("relatedApps");
					
					// A missing key throws and stops the loop; the maps added before that point
					// are still shown.
					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject inObj = ja.getJSONObject(i);
						
						map.put("id", inObj.getString("id"));
						map.put("title", inObj.getString("title"));
						map.put("cat", inObj.getString("cat"));
						map.put("price", inObj.getString("price"));
						map.put("imgIcon", inObj.getString("imgIcon"));
						
						slist.add(map);
					}
				}
				else error = jo.getString(Key.Error);
			} catch (JSONException e) {
				e.printStackTrace();
			}            

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {   
			RelatedAdapter adp = new RelatedAdapter(getActivity(), slist);
			gv.setAdapter(adp);
			
			super.onPostExecute(result);
		} 
	}

}
