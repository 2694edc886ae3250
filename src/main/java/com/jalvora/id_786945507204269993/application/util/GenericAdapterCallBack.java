package com.jalvora.id_786945507204269993.application.util;

/**
 * An interface which provides callbacks for the generic list-adapter.
 */

public interface GenericAdapterCallBack {
}
