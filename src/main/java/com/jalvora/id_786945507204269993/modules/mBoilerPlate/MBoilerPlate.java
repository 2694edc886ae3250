/*
 * Shows a two-column grid of items read from the first boilerplate entry of the module data, plus
 * two header pictures. onRedrawView parses the items into kittyCats, shows them through a fresh
 * adapter, sends a GET with request code 9998 asking for one picture URL per item, and then loads
 * the header images. When that request answers with status 200, onRestRequestCallback reads the
 * url elements from the XML body, assigns them to the items by position and rebuilds the adapter.
 * kittyCats is the state the two calls share, so the callback relies on onRedrawView having run
 * first.
 */
package com.jalvora.id_786945507204269993.modules.mBoilerPlate;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.ImagesHelper;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MBoilerPlate extends MainFragment{
	/**
	 * Kept across onCreateView calls, so the inflated layout and its bindings are reused and not
	 * inflated again.
	 */
	View root;

	@BindView(R.id.boilerPlate_recyclerView)
	RecyclerView recyclerViewCats;

	@BindView(R.id.boilerPlate_imageGFXEditor)
	APSImageView imageViewGFX;

	@BindView(R.id.boilerPlate_imageMX)
	APSImageView imageViewMX;


	private RecyclerView.LayoutManager layoutManager;
	private BoilerPlateRecyclerAdapter adapter;

	/**
	 * Item records from the latest redraw; the picture callback fills in their image URLs by
	 * index.
	 */
	private ArrayList<CatInfo> kittyCats;

	JsonHelper.DesignHelper design;


	/**
	 * Every element of items needs title and desc strings. getString throws JSONException on a
	 * missing key, which aborts the whole list.
	 */
	private ArrayList<CatInfo> getCatData(JSONObject moduleClass) throws JSONException {
		ArrayList<CatInfo> catInfos = new ArrayList<>();
		JSONArray rawCat = moduleClass.getJSONArray("items");
		for (int i = 0; i < rawCat.length(); i++) {
			JSONObject catItem = rawCat.getJSONObject(i);
			catInfos.add(new CatInfo(catItem.getString("title"), catItem.getString("desc")));
		}
		return catInfos;
	}

	private void getCatURLs(){
		// The number of pictures asked for equals the number of items, so the answer can be paired
		// one to one; three items give results_per_page=3.
		String amountOfCatsNecessaryForPleasure =String.valueOf(kittyCats.size());
		String url = "https://thecatapi.com/api/images/get?format=xml&size=med&results_per_page=" + amountOfCatsNecessaryForPleasure;
		Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).method("GET");
		// 9998 marks this request in onRestRequestCallback, where the answer arrives.
		restRequest(restBuilder, getTag(), 9998);
	}

	private BoilerPlateHeader getHeader(JSONObject moduleClass) throws JSONException{
		// Both gfxImage and mxImage objects, each with an images array, are required; if either is
		// missing this throws before any header is built.
		JSONArray gfxImage = moduleClass.getJSONObject("gfxImage").getJSONArray("images");
		JSONArray mxImage = moduleClass.getJSONObject("mxImage").getJSONArray("images");
		return new BoilerPlateHeader(gfxImage, mxImage);
	}

	// Collects the text content of every <url> element in the response.
	private ArrayList<String> parseKittyData(String xmlString){
		ArrayList<String> kittyUrls  = new ArrayList<>();
		// A parse or read error stops the loop, and the URLs found so far are still returned,
		// possibly fewer than were asked for.
		try {
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());
			XmlPullParserFactory parseFactory = XmlPullParserFactory.newInstance();
			parseFactory.setNamespaceAware(true);
			XmlPullParser parser = parseFactory.newPullParser();
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			// text keeps the latest text event, so at a closing url tag it holds that element's
			// content; <url>a</url> adds a.
			String text = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType){
					case XmlPullParser.START_TAG:
							break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						String currentTagName = parser.getName();
						if(currentTagName.equals("url")){
							kittyUrls.add(text);
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException ignored) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return kittyUrls;
	}

	private void updateHeaderImages(BoilerPlateHeader header){
		ImagesHelper imh = new ImagesHelper();
		int viewPortWidth = Units.getActualScreenSize(getActivity()).getX();
		// Each header picture gets half the screen width less 32dp and a height of 150dp; on a
		// 1080px-wide screen the width is 540 minus the pixel size of 32dp.
		int x = (viewPortWidth/2) - Units.dpToPx(getActivity(), 32);
		int y = Units.dpToPx(getActivity(), 150);
		if (header.getGfxUrls()!=null){
			// The URL is chosen using the pixel size, while the loader gets the same size
			// converted back to dp.
			String gfxURL = imh.getAppropriateURL(x , y, header.getGfxUrls(), true);
			ASBmpHandler.Builder bmpHandler = new ASBmpHandler.Builder(getActivity(), getAppId())
					.intoImageView(imageViewGFX)
					.withDimensions(Units.pxToDp(getActivity(), x), Units.pxToDp(getActivity(), y))
					.withUrl(gfxURL)
					.setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
			bmpHandler.build();
		}

		if (header.getMxUrls()!=null) {
			String mxURL = imh.getAppropriateURL(x , y, header.getMxUrls(), true);
			ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(), getAppId())
					.intoImageView(imageViewMX)
					.withDimensions(Units.pxToDp(getActivity(), x), Units.pxToDp(getActivity(), y))
					.withUrl(mxURL)
					.setImageScaling(ASBMP.FILL_WIDTH_HEIGHT);
			bmpBuilder.build();
		}
	}

	private void updateUI(){
		// The design is fetched again on each call, so a redraw picks up the current colours.
		design = getLayoutHelper();
		adapter = new BoilerPlateRecyclerAdapter(kittyCats, getAppId(), design);
		root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));

		// swapAdapter with true recycles the old rows. The first call has no adapter yet, so
		// setAdapter is used instead.
		if (recyclerViewCats.getAdapter()!=null){
			recyclerViewCats.swapAdapter(adapter, true);
		}else{
			recyclerViewCats.setAdapter(adapter);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		design = getLayoutHelper();

		// On a later onCreateView the cached root is detached from its old parent first, because a
		// view can have only one parent and adding it again would throw.
		if (root == null) {
			root = inflater.inflate(R.layout.module_boilerplate, container, false);
			ButterKnife.bind(this, root);
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
		}


		// A new two-column GridLayoutManager is set each time the view is created, including when
		// the root is reused.
		layoutManager = new GridLayoutManager(getActivity(),2);
		recyclerViewCats.setLayoutManager(layoutManager);

		super.onCreateView(inflater, container, savedInstanceState);
		return root;
	}

	@Override
	public void onRedrawView(APSModuleClasses moduleData) {
		super.onRedrawView(moduleData);
		try {
			// Only the first boilerplate entry is used. Items are read before the URL request
			// because the request size comes from kittyCats. The request goes before the header
			// is read, so an entry without header images still gets its pictures.
			kittyCats = getCatData(moduleData.getModuleClasses().getJSONArray("boilerplate").getJSONObject(0));
			// The grid shows the items at once; their pictures follow when the picture request answers.
			updateUI();
			getCatURLs();
			BoilerPlateHeader header = getHeader(moduleData.getModuleClasses().getJSONArray("boilerplate").getJSONObject(0));
			updateHeaderImages(header);
		} catch (JSONException e) {
			// A JSON error skips every step after the one that failed.
			e.printStackTrace();
		}
	}

	@Override
	public void onRestRequestCallback(ArrayList<Response> list, int requestCode) {
		super.onRestRequestCallback(list, requestCode);
		// Answers with other codes are left to the base class call above.
		if(requestCode==9998) {
			// Only the first response in the list is read.
			Response response = list.get(0);
			if (response.getResponseCode() == 200) {
				ArrayList<String> urls = parseKittyData(response.getBody());

				// URLs go to items by position only when the counts match. Asking for 3 and
				// getting 2 logs the mismatch and leaves every item without a picture.
				if (urls.size()!=kittyCats.size()){
					Log.e("CAT", "Mismatch");
				}else {
					for (int i = 0; i < urls.size(); i++){
						kittyCats.get(i).setImageURL(urls.get(i));
					}
					// Rebuilding the adapter rebinds every row, which starts the picture loads now
					// that the URLs are set.
					updateUI();
				}
			}
		}
	}
}
