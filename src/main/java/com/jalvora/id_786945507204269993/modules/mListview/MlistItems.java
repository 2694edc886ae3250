package com.jalvora.id_786945507204269993.modules.mListview;

/**
 * Ordering compares only the lower-cased first character of each title. An empty title comes
 * before any other, and two empty titles compare equal.
 */
public class MlistItems implements Comparable<MlistItems>{
	
	private String title;
	private String subtitle;
	private String imageURL;
	private String id;
	
	public MlistItems(String title, String subtitle, String imageURL, String id) {
		this.title=title;
		this.subtitle=subtitle;
		this.imageURL=imageURL;
		this.id=id;
	}
	
	@Override
	public int compareTo(MlistItems another) {
		int order = Math.min(getTitle().length(), 1) - Math.min(another.getTitle().length(), 1);
		if (getTitle().length() >= 1 && another.getTitle().length() >= 1) {

			String anotherFirstLetter = another.getTitle().toLowerCase().substring(0, 1);
			String firstLetter = getTitle().toLowerCase().substring(0, 1);
			order = firstLetter.compareTo(anotherFirstLetter);
		}
		return order;
	}

	public String getId() {
		return id;
	} 


	public String getImageURL() {
		return imageURL;
	}
	 


	public String getSubtitle() {
		return subtitle;
	}


	public String getTitle() {
		return title;
	}
	 

}
