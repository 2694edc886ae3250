package com.jalvora.id_786945507204269993.modules.mForms;

import org.json.JSONObject;

/**
 * Recipient, sender and subject of a form sent as mail. OutputBuilder puts them into the output
 * before the fields, so an input field dedicated to "from" or "subject" replaces them.
 */
public class Mailer {

    private String to, from, subject;

    public Mailer(String to, String from, String subject) {
        this.to = to;
        this.from = from;
        this.subject = subject;
    }

    /**
     * Reads {"to","from","subject"}; a missing key gives null, which OutputBuilder leaves out.
     */
    public Mailer(JSONObject mailerData) {
        this(mailerData.optString("to", null), mailerData.optString("from", null), mailerData.optString("subject", null));
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }
}
