package com.jalvora.id_786945507204269993.application.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesHelper {

    /**
     * Gets the appropriate url-string from the given JSONArray of images.
     * When fill is true: the images width AND height will be bigger than the given width and height.
     * When fill is false: the images width OR height will be bigger than the given width and height.
     *
     * @param x- the amount of pixels in width needed
     * @param y- the amount of pixels in height needed
     * @param fill- specify wether the image must totally fill the space or not
     * @return the url as string of the image that fits best
     */
    public String getAppropriateURL(int x, int y, JSONArray images, boolean fill) {
        String imageURI = null;
        ArrayList<Image> imageList = getArrayListImages(images);

        for (int i = 0; i < imageList.size(); i++) {
            if (fill) //fill space
            {
                // The comparison is strict, so an image of exactly the requested size does not
                // pass.
                if (imageList.get(i).getX() > x && imageList.get(i).getY() > y) //prevent stretching
                {
                    imageURI = imageList.get(i).getUrl();
                    break;
                }
            } else { //you won't have to show totally filled space or in zoom-mode
                if (imageList.get(i).getX() > x || imageList.get(i).getY() > y) //prevent stretching or miniature (instead, the item will be shown in the middle)
                {
                    imageURI = imageList.get(i).getUrl();
                    break;
                }
            }
        }

        //fall back to the last image if there is nothing found
        if(imageURI == null && !imageList.isEmpty()) {
            // With no parsable entry the url stays null.
            imageURI = imageList.get(imageList.size() - 1).getUrl();
        }

        return imageURI;
    }

    /**
     * Gets the image ONLY (x = width) with at least <b>one</b> image in the array.
     *
     * @param x the width in pixels as int
     * @return the url, as string
     */
    public String getAppropriateURLX(int x, JSONArray images) {
        String imageURI = null;
        // An empty array returns "" rather than null. An array whose entries all fail to parse
        // still reaches the fallback below with an empty list.
        if (images.length() >= 1) {

            ArrayList<Image> imageList = getArrayListImages(images);

            boolean found = false;
            for (int i = 0; i < imageList.size(); i++) {
                // Here an equal width is accepted, unlike the strict test in getAppropriateURL.
                if (imageList.get(i).getX() >= x) {   //prevent stretching
                    imageURI = imageList.get(i).getUrl();
                    found = true;
                    break;
                }
            }
            //no suitable image found, take the last one:
            if (!found) {
                imageURI = imageList.get(imageList.size() - 1).getUrl();
            }
        } else {    //protect array from zero index
            imageURI = "";
        }
        return imageURI;
    }

    private ArrayList<Image> getArrayListImages(JSONArray jsonImages) {
        ArrayList<Image> results = new ArrayList<>();
        for (int i = 0; i < jsonImages.length(); i++) {
            JSONObject currentImage = null;
            try {
                currentImage = jsonImages.getJSONObject(i);
                // An entry missing width, height or url is skipped, so list positions can differ
                // from JSON positions.
                Image img = new Image(currentImage.getInt("width"), currentImage.getInt("height"), currentImage.getString("url"));
                results.add(img);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    class Image {
        int x, y;
        String url;

        public Image(int x, int y, String url) {
            this.x = x;
            this.y = y;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

    }

}
