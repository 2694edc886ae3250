package com.jalvora.id_786945507204269993.modules.mBoilerPlate;

/**
 * One grid item: title and subtitle from the module data, and the image URL set once the picture
 * request answers (null until then).
 */
public class CatInfo {
	private String title;
	private String subtitle;
	private String imageURL;

	public CatInfo(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
