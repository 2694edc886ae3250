/*
 * Carries map point data and draws the Google Maps info window for it. POI holds a marker's
 * positions, image, title, description and a TargetValue that names a linked module by type and
 * id; the static instantiate methods only call the constructors. APSMapInfoWindowAdapter inflates
 * and styles one bubble view when it is built. On each getInfoWindow it looks up the POI by marker
 * position in the shared markerData map and fills that same view. The first time a POI with an
 * image is shown, a download starts; InfoWindowRefresher sets the icon when it ends and reopens
 * the window, and later openings read the saved file.
 */
package com.jalvora.id_786945507204269993.modules.modulehelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;

public final class MapHandlers {

    /**
     * One point of interest; the same instance is reused each time its info window opens, so its
     * firstLoad flag carries over between openings.
     */
    public static class POI {

        private String description;
        private String image;
        private String markerType;
        private LatLng[] positions;
        private TargetValue targetValue;
        private String title;
        private JSONArray images;
        /**
         * True until getInfoWindow starts the image download, so the download is requested once
         * per POI instance.
         */
        private boolean firstLoad = true;

        public POI(LatLng[] positions, JSONArray images, String image, String markerType, String title, String description, TargetValue targetValue) {

            this.positions = positions;
            this.images = images;
            this.image = image;
            this.markerType = markerType;
            this.title = title;
            this.description = description;
            this.targetValue = targetValue;

        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getMarkerType() {
            return markerType;
        }

        /**
         * Returns the stored array itself, so a caller that changes it changes the POI.
         */
        public LatLng[] getPositions() {
            return positions;
        }

        public TargetValue getTargetValue() {
            return targetValue;
        }

        public String getTitle() {
            return title;
        }

        public boolean isFirstLoad() {
            return firstLoad;
        }

        public void setFirstLoad(boolean firstLoad) {
            this.firstLoad = firstLoad;
        }
    }

    /**
     * Links a POI to another module; getInfoWindow shows the more button only when the id is
     * non-empty.
     */
    public static class TargetValue {
        String id;
        String modType;
        String name;


        public TargetValue(String modType, String name, String id) {
            this.modType = modType;
            this.name = name;
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getModType() {
            return modType;
        }
    }

    public static TargetValue instantiateTargetValue(String modType, String name, String id) {
        return new TargetValue(modType, name, id);
    }

    public static POI instantiatePOI(LatLng[] positions, JSONArray images, String image, String markerType, String title, String description, TargetValue targetValue) {
        return new POI(positions, images, image, markerType, title, description, targetValue);
    }

    /**
     * markerData must use the same LatLng values as the markers' positions, because lookups rely
     * on LatLng equality; myLocation stays fixed for the adapter's whole life.
     */
    public static APSMapInfoWindowAdapter getAPSMapInfoWindowAdapter(Context ctx, JsonHelper helper, HashMap<LatLng, POI> markerData, Location myLocation) {
        return new APSMapInfoWindowAdapter(ctx, helper, markerData, myLocation);
    }

    /**
     * The map draws the returned view as a snapshot, so the view must be fully filled before it is
     * returned, and showInfoWindow must be called again to show later changes.
     */
    public static class APSMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once and returned for every marker; title, description, distance and more
         * button are set again on each call, replacing the previous marker's values.
         */
        private final View contentView;
        private Context context;
        private APSImageView imageViewTriangle;
        private APSImageView imageViewIcon;
        private APSImageView moreButton;
        private HashMap<LatLng, POI> markerData;
        private JsonHelper helper;
        private CustomTextView tvTitle;
        private CustomTextView tvDescription;
        private CustomTextView tvDistance;
        private Location myLocation;
        LinearLayout rlHolderView;
        boolean firstTime = true;

        private APSMapInfoWindowAdapter(Context context, JsonHelper helper, HashMap<LatLng, POI> markerData, Location myLocation) {
            this.markerData = markerData;
            this.helper = helper;
            this.myLocation = myLocation;
            this.context = context;

            JsonHelper.DesignHelper designHelper = helper.getDesign();


            contentView = LayoutInflater.from(context).inflate(R.layout.aps_mapview_info_linear, null);
            rlHolderView = contentView.findViewById(R.id.rlBubble);

            // The bubble background must be a GradientDrawable and the triangle's drawable a
            // LayerDrawable, or the casts throw ClassCastException; both get the design's
            // foreground color.
            GradientDrawable gd = ((GradientDrawable) rlHolderView.getBackground());
            gd.setColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

            imageViewTriangle = contentView.findViewById(R.id.apsImageViewTriangle);
            LayerDrawable layer = (LayerDrawable) imageViewTriangle.getDrawable();
            layer.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getForeground()), PorterDuff.Mode.SRC_IN);

            imageViewIcon = contentView.findViewById(R.id.apsMapViewImage);

            moreButton = contentView.findViewById(R.id.apsImageViewMoreButton);
            // Stays hidden until a POI with a target id is shown.
            moreButton.setVisibility(View.GONE);
            moreButton.setColorFilter(Color.parseColor(designHelper.getContent().getColors().getLink()), PorterDuff.Mode.SRC_IN);

            tvTitle = contentView.findViewById(R.id.apsMapViewTitle);
            tvTitle.setTextColor(Color.parseColor(designHelper.getContent().getColors().getSubtitle()));
            tvTitle.setFontStyle(designHelper.getContent().getFonts().getSubtitle().getName());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getSubtitle().getSize());

            tvDescription = contentView.findViewById(R.id.apsMapViewSubtitle);
            tvDescription.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            tvDescription.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getDetail().getSize());

            tvDistance = contentView.findViewById(R.id.mapviewDistance);
            tvDistance.setFontStyle(designHelper.getContent().getFonts().getDetail().getName());
            tvDistance.setTextColor(Color.parseColor(designHelper.getContent().getColors().getDetail()));

            // Sets only the starting state; getInfoWindow sets the distance visibility again on
            // every call from the same myLocation.
            if (myLocation == null) {
                tvDistance.setVisibility(View.GONE);
            } else {
                tvDistance.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The map asks for contents only when getInfoWindow returns null, which it never does
         * here.
         */
        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // A marker with no entry gives null here, and the next line then throws
            // NullPointerException, so every marker that can open a window needs a POI.
            POI data = markerData.get(marker.getPosition());

            if (!TextUtils.isEmpty(data.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(data.getTitle());
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.getDescription())) {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(data.getDescription());
            } else {
                tvDescription.setVisibility(View.GONE);
            }
            // With a location, the distance in meters from Location.distanceBetween goes to
            // Util.getDistanceFormatted and the more button gets a 10 dp top margin; without a
            // location it gets a 10 dp bottom margin instead.
            if (myLocation != null) {
                tvDistance.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
                params.setMargins(0, Units.dpToPx(context, 10), 0, 0);
                LatLng toLoc = marker.getPosition();
                // distanceBetween writes the distance into index 0 of this array.
                float[] distResult = new float[1];

                Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), toLoc.latitude, toLoc.longitude, distResult);
                String dist = Util.getDistanceFormatted(distResult[0]);
                tvDistance.setText(dist);
            } else {
                tvDistance.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
                params.setMargins(0, 0, 0, Units.dpToPx(context, 10));
            }

            // On the first opening with an image, the icon is hidden while the download runs, and
            // the refresher redraws the window once the file arrives.
            if (data.isFirstLoad()) {
                if (!TextUtils.isEmpty(data.getImage())) {
                    imageViewIcon.setVisibility(View.INVISIBLE);

                    ASBmpHandler.Builder asbmpBuilder = new ASBmpHandler.Builder(context, helper.getId())
                            .setImageViewVisibility(View.INVISIBLE)
                            .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                            .withUrl(data.getImage())
                            .setOnDownloadCompleteListener(new InfoWindowRefresher(marker))
                            .withDimensions(250);

                    // Cleared before build() so that any later getInfoWindow for this POI,
                    // including the one the download callback triggers, reads the local file
                    // instead of starting another download.
                    data.setFirstLoad(false);

                    asbmpBuilder.build();
                } else {
                    imageViewIcon.setVisibility(View.GONE);
                }
            } else {
                // Later openings load the saved file by image URL and module id; if that returns
                // null, the icon keeps its previous visibility.
                if (!TextUtils.isEmpty(data.getImage())) {
                    Bitmap bm = ASBmpHandler.getBitmapLocallyFromFile(context, data.getImage(), helper.getId());
                    if (bm != null) {
                        imageViewIcon.setImageBitmap(bm);
                        imageViewIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The more button appears only when the POI has a target with a non-empty id.
            if (data.getTargetValue() != null) {
                if (!TextUtils.isEmpty(data.getTargetValue().getId())) {
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }
            } else {
                moreButton.setVisibility(View.GONE);
            }
            return contentView;
        }

        /**
         * Callback for one marker's image download; it writes into the adapter's shared icon view
         * and then reopens that marker's window so the map redraws the snapshot.
         */
        private class InfoWindowRefresher implements ASBmpHandler.OnDownloadCompletedListener {
            private Marker markerToRefresh;

            private InfoWindowRefresher(Marker markerToRefresh) {this.markerToRefresh = markerToRefresh;}

            @Override
            public void downloadComplete(File file) {

                Bitmap bmOut = null;
                // try-with-resources closes the stream; an IOException leaves bmOut null, so the
                // icon is cleared yet still made visible.
                try (FileInputStream inFileStream = new FileInputStream(file)) {
                    // Scales the decoded image to a square of Units.dpToPx(context, 50) on each
                    // side. A file that is no image decodes to null and leaves the icon empty.
                    Bitmap decoded = BitmapFactory.decodeStream(inFileStream);
                    if (decoded != null) {
                        bmOut = Bitmap.createScaledBitmap(decoded, Units.dpToPx(context, 50), Units.dpToPx(context, 50), true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageViewIcon.setImageBitmap(bmOut);
                imageViewIcon.setVisibility(View.VISIBLE);

                // Reopening the window calls getInfoWindow again, which now takes the saved-file
                // branch because firstLoad was cleared.
                markerToRefresh.showInfoWindow();
            }
        }
    }
}
