/*
 * Shows a module's list entries in a ListView that is built in code, and sends each tap on to the
 * entry's target. onRedrawView parses the module's "list" JSON into ListItem records. It turns
 * each record into an MlistItems row and records the mod_type of every "module" target in
 * idContentHM. Then it installs a fresh MListViewArrayAdapter. The click listener reads the tapped
 * row's id and type, saves the scroll position in index and topPos, and calls APSLinkHandler. With
 * the instance retained, the same layout and scroll fields are reused when the view is created
 * again, and onCreate must run first because onCreateView reads designHelper.
 */
package com.jalvora.id_786945507204269993.modules.mListview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvora.id_786945507204269993.application.util.APSLinkHandler;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ViewId;
import com.jalvora.id_786945507204269993.modules.MainFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MListView extends MainFragment {

	ListView mListView;
	LinearLayout ll;
	MListViewArrayAdapter adapter;
    JsonHelper.DesignHelper designHelper;
    private MainFragment self;
    /**
     * Maps a target id to that target's mod_type. Entries are added only for targets whose type is
     * "module" and are never removed, so ids from earlier redraws stay in the map.
     */
    private HashMap<String, String> idContentHM = new HashMap<String, String>();
	 /**
	  * First visible row to restore; -1 means there is nothing to restore, so onCreateView skips
	  * setSelectionFromTop.
	  */
	 int index = -1 ;
    /**
     * Pixel offset of that row's top edge from the list top, negative when the row is partly
     * scrolled off.
     */
    int topPos;
	 View childView;

     /**
      * Holds the "value" object of an entry's target: its mod_type, name and id.
      */
     private class TargetValue {
         String modType;
         String name;
         String id;

         private TargetValue(String modType, String name, String id) {
             this.modType = modType;
             this.name = name;
             this.id = id;
         }

         public String getId() {
             return id;
         }

         public String getType() {
             return modType;
         }
     }

    private class Target {
        String type;
        TargetValue value;
        private Target(String type, TargetValue value) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public TargetValue getValue() {
            return value;
        }
    }

    private class ListItem implements Comparable<ListItem>{
    	private ListItem(String name, String description,
				String icon, Target target) {
			super();
			this.name = name;
			this.description = description;
			this.icon = icon;
			this.target = target;
		}
		String name;
    	String description;
    	String icon;
    	Target target;
		
    	@Override
		public int compareTo(ListItem another) {
			String sAnother = another.getName().toLowerCase().substring(0,0);
			return sAnother.compareTo(this.getName().toLowerCase().substring(0,0));
		}

		public String getDescription() {
            return description;
        } 
    	public String getIcon() {
            return icon;
        }
    	public String getName() {
            return name;
        }
    	public Target getTarget() {
            return target;
        }
    }
    
    /**
     * Every entry needs "name", "description" and "icon". A target also needs "type", and its
     * value needs "mod_type", "name" and "id". One missing key throws JSONException and drops the
     * whole list, not just that entry.
     */
    private ArrayList<ListItem> getListItems(JSONObject entryClass) throws JSONException{
    	JSONArray jsListItems = entryClass.getJSONArray("list");
    	ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    	for (int i = 0; i < jsListItems.length(); i++) {
    		JSONObject currentObj = jsListItems.getJSONObject(i);
            boolean hasTarget = false;
            // An entry counts as having a target only when "target" is an object whose "value" is
            // also an object; any other shape builds the item with a null target.
            if(currentObj.has("target") && currentObj.get("target") instanceof JSONObject && currentObj.getJSONObject("target").has("value") && currentObj.getJSONObject("target").get("value") instanceof JSONObject) {
                hasTarget = true;
            }
            if(!hasTarget) {
                ListItem listItem = new ListItem(currentObj.getString("name"), currentObj.getString("description"),
						currentObj.getString("icon"), null);
                listItems.add(listItem);
            } else {
                JSONObject targetData = currentObj.getJSONObject("target");
                JSONObject targetValueData = targetData.getJSONObject("value");
                TargetValue targetValue = null;
                if(targetValueData != null) {
                    targetValue = new TargetValue(targetValueData.getString("mod_type"), targetValueData.getString("name"), targetValueData.getString("id"));
                }
                Target target = new Target(targetData.getString("type"), targetValue);
                ListItem listItem = new ListItem(currentObj.getString("name"), currentObj.getString("description"),
						currentObj.getString("icon"), target);
                listItems.add(listItem);
            }
		}
    	Collections.sort(listItems); 
    	return listItems;
    }
	
/**
 * Called on every redraw, so each redraw builds a new adapter, which sorts the new list.
 */
private void setUpAdapter(ArrayList<MlistItems> list) {
    	
		if(adapter!=null)
			adapter=null;
	
		adapter = new MListViewArrayAdapter(getActivity(), list, getAppId(), designHelper);

		mListView.setAdapter(adapter); 
		
	}
  
	AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {

		@Override 
		public void onItemClick(AdapterView<?> parent, View clickedView,
				int pos, long rowId) {
			
			ModuleHandler.getModule(getActivity(), adapter.getItem(pos).getId(), getAppId());
			
			// The id is the entry's target id, or "" when the entry had no target; the type is
			// null unless that id was recorded as a module target.
			String id = adapter.getItem(pos).getId(); 
			String type = idContentHM.get(id);

            // Captures the scroll position before navigating, so onCreateView can restore it when
            // this retained fragment's view is shown again.
            index = mListView.getFirstVisiblePosition();
            childView = mListView.getChildAt(0);
            topPos = (childView == null) ? 0 : childView.getTop();
            APSLinkHandler.navigationHappened(self, id, type, getAppId());
		} 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be set here, because onCreateView uses designHelper for the divider color.
		designHelper=super.getLayoutHelper();

	}
		 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// ll is null only on the first call; the retained instance keeps its fields, so later
		// calls reuse the same layout and list.
		if (ll == null) {
			
			setRetainInstance(true);
			ll = new LinearLayout(getActivity()); 
			ll.setId(ViewId.generateViewId());
			ll.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); 
			
			mListView = new ListView(getActivity());
        	mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			ll.addView(mListView);

			// Darkens the foreground color by 10% in HSV value for the divider: for white, value
			// 1.0 becomes 0.9, about #E6E6E6.
			int color = Color.parseColor(designHelper.getContent().getColors().getForeground());
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.90f; // value component
			color = Color.HSVToColor(hsv);
			mListView.setDivider(new ColorDrawable(color));
			mListView.setDividerHeight(1);
        	mListView.setOnItemClickListener(onClickList);
        	// Saved state is read only while building the first view; a retained instance already
        	// holds index and topPos.
        	if (savedInstanceState != null) {
                index = savedInstanceState.getInt("index");
                topPos = savedInstanceState.getInt("topPos");

            }
			
		} else {
			// A View can have only one parent, and adding ll to a new container while it is still
			// attached to the old one would throw IllegalStateException.
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null) {
				parent.removeView(ll);

			}
			
		}
		
		if (index != -1) {
			mListView.setSelectionFromTop(index, topPos);
        }
		// The anonymous listener passes self to APSLinkHandler, so self must be set before any
		// click can happen.
		self=this;
        super.onCreateView(inflater, container, savedInstanceState);
		return ll;
	}
	 
	@Override
	public void onRedrawView(APSModuleClasses moduleData) { 

		// Re-read so that a redraw picks up current design settings before the new adapter is
		// built.
		designHelper=getLayoutHelper();
		ArrayList<ListItem> listItems = null;
        try {
            listItems = getListItems(moduleData.getModuleClasses());
        } catch (JSONException e) {
            // On a parse failure listItems stays null, so the old adapter remains and
            // setScreenShotReady is not called.
            e.printStackTrace();
        }
        if(listItems != null) {
            ArrayList<MlistItems> mlistItems = new ArrayList<MlistItems>();
            for(ListItem item : listItems) {
                // An entry without a target gets the id "", which is what a click then passes on.
                String targetId = "";
                if(item.getTarget() != null && item.getTarget().getValue() != null) {
                    targetId = item.getTarget().getValue().getId();

                }
                mlistItems.add(new MlistItems(item.getName(), item.getDescription(), item.getIcon(), targetId));

                String targetType = item.getTarget() != null ? item.getTarget().getType() : null;
                // Compared case-insensitively, so "Module" and "MODULE" also qualify.
                if (targetType != null && targetType.equalsIgnoreCase("module")) {

                    if (item.getTarget().getValue() != null) {

                        String type = item.getTarget().getValue().getType();
                        idContentHM.put(item.getTarget().getValue().getId(), type);
                        if (!item.getTarget().getValue().getId().equals(getModID())) {


                        }
                    }
                }
            }
				

			setUpAdapter(mlistItems);
			setScreenShotReady();
        }
			 
	}
	 @Override
	    public void onSaveInstanceState(Bundle outState) {
		 // Before the view exists, position 0 with offset 0 is saved in place of a live reading.
		 if(mListView!=null){
			index = mListView.getFirstVisiblePosition();
	        childView = mListView.getChildAt(0);
	        topPos = (childView == null) ? 0 : childView.getTop();
	        }else{
	        	index=0;
	        	topPos=0;
	        }
	        
	        outState.putInt("index", index);
	        outState.putInt("topPos", topPos);
	    
	        super.onSaveInstanceState(outState);
	}
}
