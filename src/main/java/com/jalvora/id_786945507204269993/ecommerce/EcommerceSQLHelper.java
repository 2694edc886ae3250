/*
 * Stores a shopping cart and a single customer record in a SQLite database whose file and table
 * names carry the app id passed to the constructor. Callers must call open() first to obtain the
 * writable handle kept in db. Every public read or write checks that handle, and when it is null
 * or closed it logs and returns a sentinel: false, null or -1. Cart rows are keyed by a text _id
 * and merged through createOrUpdateCartEntry, which reads the stored row with cursorToCartItem and
 * writes changes back with getCartContentValues. Customer rows pass through
 * getCustomerContentValues and cursorToCustomer in the same way.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvora.id_786945507204269993.application.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EcommerceSQLHelper extends SQLiteOpenHelper {

  /**
   * Both table names are replaced in the constructor with names that carry the app id.
   */
  private String tableNameCart = "";

  private String tableNameCustomer = "";

  /**
   * Columns fetched for cart queries. cursorToCartItem reads them by name, so their order here
   * does not matter.
   */
  private final String[] allCartColumns = {"_id", "id", "updated_at", "created_at", "version", "name", "price", "quantity", "images", "description", "sku", "app_id"};

  private final String[] allCustomerColumns = {"_id", "name", "surname", "address_one", "address_two", "zip_code", "city", "province", "email", "phone", "country", "country_code"};

  /**
   * Null until open() runs. close() closes the handle but leaves the field set, and a later open()
   * then obtains a new handle.
   */
  private SQLiteDatabase db;

  // Set in the constructor, once the table names are known.
  private final String SQL_DELETE_ENTRIES_CART;

  private final String SQL_DELETE_ENTRIES_CUSTOMER;

  /**
   * Inserts without an _id so SQLite assigns one. The row id returned by insert (or -1 if the
   * insert failed) is written back onto the passed customer, which is also the return value.
   */
  private Customer createNewCustomer(Customer customer) {
    ContentValues values = getCustomerContentValues(customer);
    long id = db.insert(tableNameCustomer, null, values);
    customer.setId(id);
    return customer;
  }

  /**
   * Maps the current cursor row to a CartItem. The images column holds JSON text and is parsed
   * back into a JSONArray; the id column becomes the cart id, while _id becomes the item id.
   */
  private CartItem cursorToCartItem(Cursor cursor) {
    CartItem cartItem = null;
    try {
      cartItem = new CartItem(cursor.getString(cursor.getColumnIndex("_id")),
          cursor.getString(cursor.getColumnIndex("created_at")),
          cursor.getString(cursor.getColumnIndex("updated_at")),
          cursor.getInt(cursor.getColumnIndex("version")),
          cursor.getString(cursor.getColumnIndex("app_id")),
          cursor.getString(cursor.getColumnIndex("sku")),
          cursor.getString(cursor.getColumnIndex("name")),
          cursor.getString(cursor.getColumnIndex("description")),
          new JSONArray(cursor.getString(cursor.getColumnIndex("images"))),
          cursor.getLong(cursor.getColumnIndex("price")));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    cartItem.setId(cursor.getString(cursor.getColumnIndex("_id")));
    cartItem.setCartID(cursor.getString(cursor.getColumnIndex("id")));
    cartItem.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
    return cartItem;
  }

  private Customer cursorToCustomer(Cursor cursor) {
    Customer customer = new Customer();
    customer.setName(cursor.getString(cursor.getColumnIndex("name")));
    customer.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
    customer.setAddressOne(cursor.getString(cursor.getColumnIndex("address_one")));
    customer.setAddressTwo(cursor.getString(cursor.getColumnIndex("address_two")));
    customer.setPostalCode(cursor.getString(cursor.getColumnIndex("zip_code")));
    customer.setCity(cursor.getString(cursor.getColumnIndex("city")));
    customer.setProvince(cursor.getString(cursor.getColumnIndex("province")));
    customer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
    customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
    String countryDisplay = cursor.getString(cursor.getColumnIndex("country"));
    String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
    Country country = new Country(countryDisplay, countryCode);
    customer.setCountry(country);
    return customer;
  }

  /**
   * Builds the row written on both insert and update, storing images as the array's JSON text. sku
   * and app_id are not put, so an insert leaves them null and an update leaves them as stored.
   */
  private ContentValues getCartContentValues(CartItem cartItem) {
    ContentValues values = new ContentValues();
    values.put("_id", cartItem.getId());
    values.put("created_at", cartItem.getCreatedAt());
    values.put("updated_at", cartItem.getUpdatedAt());
    values.put("version", cartItem.getVersion());
    values.put("id", cartItem.getCartID());
    values.put("name", cartItem.getTitle());
    values.put("price", cartItem.getPrice());
    values.put("quantity", cartItem.getQuantity());
    values.put("images", cartItem.getImages().toString());
    values.put("description", cartItem.getDescription());
    return values;
  }

  private ContentValues getCustomerContentValues(Customer customer) {
    ContentValues values = new ContentValues();
    values.put("name", customer.getName());
    values.put("surname", customer.getSurname());
    values.put("address_one", customer.getAddressOne());
    values.put("address_two", customer.getAddressTwo());
    values.put("zip_code", customer.getPostalCode());
    values.put("city", customer.getCity());
    values.put("province", customer.getProvince());
    values.put("email", customer.getEmail());
    values.put("phone", customer.getPhoneNumber());
    // Without a country, the two country columns are omitted, so an update keeps the stored
    // country and an insert leaves it null.
    if (customer.getCountry() != null) {
      values.put("country", customer.getCountry().getCountryDisplayName());
      values.put("country_code", customer.getCountry().getCountryCode());
    }
    return values;
  }

  /**
   * The item id must not be null, and an empty id is refused with false. Otherwise the method
   * returns true as soon as the update is issued, whether or not a row with that _id exists.
   */
  private boolean updateCartEntry(CartItem cartItem) {
    boolean updated = false;
    if (db != null && db.isOpen()) {
      if (cartItem.getId().isEmpty()) {
        Log.e("CartDB", "Cannot update cartItem with id (null)");
      } else {
        ContentValues values = getCartContentValues(cartItem);
        String[] args = {String.valueOf(cartItem.getId())};
        db.update(tableNameCart, values, "_id=?", args);
        updated = true;
      }
    } else {
      Log.e("CartDB", "DB was null or closed in update");
    }
    return updated;
  }

  /**
   * Returns false only when the handle is unavailable. Otherwise the update runs with the
   * customer's id as the _id match, including -1 after the log line.
   */
  private boolean updateCustomer(Customer customer) {
    boolean updated = true;
    if (db != null && db.isOpen()) {
      if (customer.getId() == -1)
        Log.e("CartDB", "DB cannot update customer without id");

      ContentValues values = getCustomerContentValues(customer);
      String[] args = {String.valueOf(customer.getId())};
      db.update(tableNameCustomer, values, "_id=?", args);
    } else {
      Log.e("CartDB", "DB Was null or closed in update customer");
      updated = false;
    }
    return updated;
  }


  /**
   * The database file and the cart table share the name cart_<appID>, with customer_<appID> beside
   * it. For an appID of 42, the file and cart table are cart_42 and the customer table is
   * customer_42. The schema version is fixed at 1.
   */
  public EcommerceSQLHelper(Context context, String appID) {
    super(context, "cart" + "_" + appID, null, 1);
    tableNameCart = "cart" + "_" + appID;
    tableNameCustomer = "customer" + "_" + appID;
    SQL_DELETE_ENTRIES_CART = "DROP TABLE IF EXISTS " + tableNameCart;
    SQL_DELETE_ENTRIES_CUSTOMER = "DROP TABLE IF EXISTS " + tableNameCustomer;
  }

  public boolean clearCart() {
    boolean cleared;
    if (db != null && db.isOpen()) {
      // A null where clause deletes every row of the cart table; the customer table is left
      // untouched.
      db.delete(tableNameCart, null, null);
      cleared = true;
    } else {
      Log.e("CartDB", "DB Was null or closed in clear cart");
      cleared = false;
    }
    return cleared;
  }

  /**
   * Closes only the handle obtained by open(), and open() can be called again afterwards.
   */
  @Override
  public void close() {
    if (db != null && db.isOpen()) {
      db.close();
    }
  }


  public CartItem createOrUpdateCartEntry(CartItem cartItem) {
    // Flag 22 is the increment case below, so this call adds one to an existing row's quantity.
    return createOrUpdateCartEntry(cartItem, 22);
  }

  /**
   * Inserts the item unchanged when no row has its _id. Otherwise it applies updateFlag to the
   * stored row: 11 lowers the quantity by one, 22 raises it by one, 33 replaces the row with the
   * passed item while keeping the stored quantity, and any other value changes nothing. It returns
   * the inserted item, or the stored row with its adjusted quantity (for flag 33, the stored row
   * as it was before replacement). It returns null when the handle is closed or a decrement
   * removed the row.
   */
  public CartItem createOrUpdateCartEntry(CartItem cartItem, int updateFlag) {
    CartItem item = null;
    if (db != null && db.isOpen()) {
      String[] args = {cartItem.getId()};
      Cursor c = db.query(tableNameCart, allCartColumns, "_id=?", args, null, null, null);
      // With no matching row, the item is new. The table has no key of its own, so distinct _id
      // values rest on this lookup before every insert.
      if (c.getCount() == 0) {
        //create new Entry
        c.close();
        ContentValues values = getCartContentValues(cartItem);
        db.insert(tableNameCart, null, values);
        item = cartItem;
      } else {
        c.moveToFirst();
        CartItem cartItemDB = cursorToCartItem(c);
        switch (updateFlag) {
          case 11:
            // decrement amount
            if (cartItemDB.getQuantity() <= 1) {
              deleteCartEntry(cartItemDB.getId());
              return item;
            }
            cartItemDB.setQuantity(cartItemDB.getQuantity() - 1);
            updateCartEntry(cartItemDB);
            break;
          case 22:
            // increment amount
            cartItemDB.setQuantity(cartItemDB.getQuantity() + 1);
            updateCartEntry(cartItemDB);
            break;
          case 33:
            //update all
            cartItem.setQuantity(cartItemDB.getQuantity());
            updateCartEntry(cartItem);
            break;
          default:
            break;
        }
        c.close();
        item = cartItemDB;
      }
    } else {
      Log.e("CartDB", "DB was null or closed in create Entry");
    }
    return item;
  }

  /**
   * An id of -1 marks a customer not yet stored. The table is emptied first, so this path leaves
   * exactly one row, and the new row's id is then set on the customer. Any other id is updated in
   * place, with a fallback to insert if updateCustomer reports failure. Returns null when the
   * handle is unavailable.
   */
  public Customer createOrUpdateCustomerEntry(Customer customer) {
    if (db != null && db.isOpen()) {
      if (customer.getId() == -1) {
        //clear table -> every user has only one customer
        db.execSQL("DELETE FROM " + tableNameCustomer);
        customer = createNewCustomer(customer);
      } else {
        if (!updateCustomer(customer)) {
          customer = createNewCustomer(customer);
        }
      }
    } else {
      Log.e("CartDB", "Db was closed or null in create customer");
      customer = null;
    }
    return customer;
  }

  /**
   * Returns true whenever the handle is open, even if no row had that id.
   */
  public boolean deleteCartEntry(String id) {
    boolean deleted = true;
    if (db != null && db.isOpen()) {
      db.delete(tableNameCart, "_id=?", new String[]{id});
    } else {
      Log.e("CartDB", "DB was null or closed in delete");
      deleted = false;
    }
    return deleted;
  }

  /**
   * Rows come back ordered by name, descending. An empty cart gives an empty list, because
   * moveToFirst on no rows leaves the cursor after the end; a closed handle gives null.
   */
  public ArrayList<CartItem> getAllCartItems() {
    ArrayList<CartItem> list;
    if (db != null && db.isOpen()) {
      list = new ArrayList<>();
      Cursor c = db.query(tableNameCart, allCartColumns, null, null, null, null, "name DESC");
      c.moveToFirst();
      while (!c.isAfterLast()) {
        CartItem cartItem = cursorToCartItem(c);
        list.add(cartItem);
        c.moveToNext();
      }
      c.close();
    } else {
      Log.e("CartDB", "DB was null or closed in getAllCartItems");
      list = null;
    }
    return list;
  }

  /**
   * SQLite sums quantity times price across all rows into one aggregate row. For example, two of
   * an item at 150 plus one at 300 give 600. A return of -1 marks an unavailable handle.
   */
  public long getCartSumTotal() {
    long total;
    if (db != null && db.isOpen()) {
      Cursor c = db.query(tableNameCart, new String[]{"sum(quantity * price) as total"},
          null, null, null, null, null);
      if (c.moveToFirst()) {
        total = c.getLong(c.getColumnIndex("total"));
      } else {
        total = 0;
      }
      c.close();
    } else {
      Log.e("CartDB", "db was null or closed in getCartAmount");
      total = -1;
    }
    return total;
  }

  /**
   * Counts units rather than rows, so quantities 2 and 3 give 5.
   */
  public int getCartTotalAmount() {
    int total;
    if (db != null && db.isOpen()) {
      Cursor c = db.query(tableNameCart, new String[]{"sum(quantity) as total"}, null, null, null, null, null);
      if (c.moveToFirst()) {
        total = c.getInt(c.getColumnIndex("total"));
      } else {
        total = 0;
      }
      c.close();
    } else {
      Log.e("CartDB", "db was null or closed in getCartAmount");
      total = -1;
    }
    return total;
  }


  /**
   * Returns the first customer row, or null when the table is empty or the handle is closed. The
   * row's _id is not copied onto the returned Customer.
   */
  public Customer getStoredCustomer() {
    Customer customer = null;

    if (db == null || !db.isOpen()) {
      Log.e("CartDB", "DB was null or closed in get customer");
      return customer;
    }
    Cursor c = db.query(tableNameCustomer, allCustomerColumns, null, null, null, null, null);

    if (c.getCount() != 0) {
      c.moveToFirst();
      customer = cursorToCustomer(c);
      c.close();
    }
    return customer;
  }

  /**
   * The cart _id is plain TEXT with no key, so uniqueness rests on createOrUpdateCartEntry looking
   * a row up before inserting. quantity defaults to 1, but getCartContentValues always writes it.
   * The customer _id is an autoincrementing key, which is the row id that createNewCustomer's
   * insert returns.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    String SQL_CREATE_ENTRIES_CART = "CREATE TABLE " + tableNameCart +
        " (_id TEXT" +
        ",created_at TEXT" +
        ",updated_at TEXT" +
        ",version INTEGER" +
        ",app_id TEXT" +
        ",sku TEXT" +
        ",description TEXT" +
        ",id TEXT" +
        ",name TEXT" +
        ",price INTEGER" +
        ",quantity INTEGER DEFAULT 1" +
        ",images TEXT" +
        " )";
    db.execSQL(SQL_CREATE_ENTRIES_CART);
    String SQL_CREATE_ENTRIES_CUSTOMER = "CREATE TABLE " + tableNameCustomer +
        "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
        ", name TEXT" +
        ",surname TEXT" +
        ",address_one TEXT" +
        ",address_two TEXT" +
        ",zip_code TEXT" +
        ",city TEXT" +
        ",province TEXT" +
        ",email TEXT" +
        ",phone TEXT" +
        ",country_code TEXT" +
        ",country TEXT" +
        " )";
    db.execSQL(SQL_CREATE_ENTRIES_CUSTOMER);
  }

  /**
   * Any version change drops both tables and recreates them, discarding stored cart and customer
   * data.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL(SQL_DELETE_ENTRIES_CART);
    db.execSQL(SQL_DELETE_ENTRIES_CUSTOMER);
    onCreate(db);
  }

  /**
   * Must run before any other public call, since they all need db. The first getWritableDatabase
   * call creates the file and runs onCreate.
   */
  public void open() {
    if (db == null || !db.isOpen()) {
      db = this.getWritableDatabase();
    }
  }
}
