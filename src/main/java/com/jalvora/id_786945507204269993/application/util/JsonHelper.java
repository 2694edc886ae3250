package com.jalvora.id_786945507204269993.application.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/***
 * The JsonHelper class holds the values of the app in a schema that reflects its JSON structure.
 * It serves as a container for the app's id, name, design, login, start and extra feature data.
 */
public class JsonHelper implements JsonDeserializer<Collection<?>>, Serializable {
    private DesignHelper design;
    private String id;
    private String name;
    private Login login;
    private Start start;
    /**
     * The JSON key is "extra_features". The field can be renamed freely, but the annotation value
     * must keep matching the key.
     */
    @SerializedName("extra_features")
    private ExtraFeature[] extraFeatures;

    @Override
    public Collection<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return null;
    }

    public DesignHelper getDesign() {
        return design;
    }
    /**
     * Returns the first feature whose type equals the argument exactly, with case counting. If
     * several features share a type, later ones are never returned.
     */
    public ExtraFeature getExtraFeatureByType(String type) {
        // When the "extra_features" key is absent the array is null, and when it is present but
        // empty the array has length zero. Both cases return null.
        if (extraFeatures == null || extraFeatures.length == 0) {
            return null;
        }
        for (ExtraFeature f : extraFeatures) {
            if (f.type.equals(type)) {
                return f;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public Login getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public Start getStart() {
        return start;
    }


    /***
     * Extra feature is a JsonObject holding a type and a map of key/value data for that feature.
     */
    public class ExtraFeature implements Serializable {

        private Map<String, String> data;
        private String type;

        /**
         * Never returns null. A null key, a missing map, an absent key and a key mapped to JSON
         * null all give "", so callers cannot tell an absent value from an empty one.
         */
        public String getDataValue(String key) {
            if(key != null && data != null && data.containsKey(key) && (data.get(key) != null)){
                return data.get(key);
            } else{
                return "";
            }
        }
    }

    /***
     * Login is the Login object of the app and holds the image, the text and a title, to be displayed on the login page.
     */
    public class Login implements Serializable {
        private Image image;
        private String text;
        private String title;

        public Image getImage() {
            return image;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }
    }

    /***
     * Menu holds all attributes of the app menu, which are the background image, its layout, logo, visibility, colors and fonts.
     */
    public class Menu implements Serializable {
        /**
         * Maps the JSON key "background_image". Without the annotation this object would stay
         * null.
         */
        @SerializedName("background_image")
        private MenuBackground backgroundImage;
        private MenuColors colors;
        private MenuFonts fonts;
        private String layout;
        private Image logo;
        /**
         * This is a primitive, so it is false when "show" is absent from the JSON.
         */
        private boolean show;

        public MenuBackground getBackgroundImage() {
            return backgroundImage;
        }

        public MenuColors getColors() {
            return colors;
        }

        public MenuFonts getFonts() {
            return fonts;
        }

        public String getLayout() {
            return layout;
        }

        public Image getLogo() {
            return logo;
        }

        public boolean isShow() {
            return show;
        }

    }

    /***
     * MenuFonts is a child class of the Menu. It holds the font attributes of the Menu text and selected text.
     */
    public class MenuFonts implements Serializable {
        private FontProperties text;
        @SerializedName("text_selected")
        private FontProperties textSelected;

        public FontProperties getText() {
            return text;
        }

        public FontProperties getTextSelected() {
            return textSelected;
        }
    }

    /***
     * MenuColors is a child class of the menu. It holds each color of the Menu and is therefore needed to provide the menu with color attributes.
     */
    public class MenuColors implements Serializable {
        /**
         * findDominantColor splits these values into two-digit hex channels, so they must stay in
         * "#RRGGBB" form.
         */
        private String background;
        private String text;
        @SerializedName("text_selected")
        private String textSelected;

        public String getBackground() {
            return background;
        }

        public String getText() {
            return text;
        }

        public String getTextSelected() {
            return textSelected;
        }
    }

    /***
     * MenuBackground is a child class of the menu. It simply holds the background image of the menu for <b>landscape</b> and <b>portrait</b>.
     */
    public class MenuBackground implements Serializable {
        private Image landscape;
        private Image portrait;

        public Image getLandscape() {
            return landscape;
        }

        public Image getPortrait() {
            return portrait;
        }
    }

    /**
     * items is null when the JSON has no "items" array.
     */
    public class Splash implements Serializable {

        private Image[] items;

        public Image[] getItems() {
            return items;
        }
    }


    public class Start implements Serializable {
        private String id;
        private String type;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }

    /***
     * Image is a simple Object holding one url-String value of the image.
     */
    public class Image implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /***
     * FontProperties is a simple Object holding a name of a font and the size of the font.
     */
    public class FontProperties implements Serializable {
        /**
         * These fields are package-private rather than private. A missing "size" leaves 0.
         */
        String name;
        int size;

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }
    }

    /***
     * Colors is simply a Class, which holds the color-values of the various Design elements.
     */
    public class Colors implements Serializable {
        /**
         * findDominantColor reads background, topbarBackground, title, detail, foreground and
         * link, so none of these may be null when it runs.
         */
        private String background;
        @SerializedName("button_background")
        private String buttonBackground;
        @SerializedName("button_text")
        private String buttonText;
        private String detail;
        private String foreground;
        @SerializedName("input_background")
        private String inputBackground;
        @SerializedName("input_text")
        private String inputText;
        private String link;
        private String subtitle;
        private String text;
        private String title;
        @SerializedName("topbar_background")
        private String topbarBackground;
        @SerializedName("topbar_buttons")
        private String topbarButtons;
        @SerializedName("topbar_title")
        private String topbarTitle;

        public String getBackground() {
            return background;
        }

        public String getButtonBackground() {
            return buttonBackground;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getDetail() {
            return detail;
        }

        public String getForeground() {
            return foreground;
        }

        public String getInputBackground() {
            return inputBackground;
        }

        public String getInputText() {
            return inputText;
        }

        public String getLink() {
            return link;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public String getTopbarBackground() {
            return topbarBackground;
        }

        public String getTopbarButtons() {
            return topbarButtons;
        }

        public String getTopbarTitle() {
            return topbarTitle;
        }
    }

    /***
     * Content is a simple class, which holds the Colors- and Fonts-objects associated to the content of the app itself.
     */
    public class Content implements Serializable {
        private Colors colors;
        private Fonts fonts;

        public Colors getColors() {
            return colors;
        }

        public Fonts getFonts() {
            return fonts;
        }
    }

    /***
     * Fonts is a simple class, which holds the FontProperties of the various text elements of the app.
     */
    public class Fonts implements Serializable {
        private FontProperties button;
        private FontProperties detail;
        private FontProperties subtitle;
        private FontProperties text;
        private FontProperties title;
        private FontProperties topbar;

        public FontProperties getButton() {
            return button;
        }

        public FontProperties getDetail() {
            return detail;
        }

        public FontProperties getSubtitle() {
            return subtitle;
        }

        public FontProperties getText() {
            return text;
        }

        public FontProperties getTitle() {
            return title;
        }

        public FontProperties getTopbar() {
            return topbar;
        }
    }

    /***
     * DesignHelper holds the values about the design of the app: content, css, icon, menu and splash.
     */
    public class DesignHelper implements Serializable {
        /**
         * findDominantColor dereferences content and menu without checks, so both must be present
         * in the design JSON.
         */
        private Content content;
        private String css;
        private Image icon;
        private Menu menu;
        private Splash splash;

        public Content getContent() {
            return content;
        }

        public String getCss() {
            return css;
        }

        public Image getIcon() {
            return icon;
        }

        public Menu getMenu() {
            return menu;
        }

        public Splash getSplash() {
            return splash;
        }
    }
}
