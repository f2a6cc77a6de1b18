/*
 * Callback for a tap and a long press on a list item, passing its position.
 */
package com.cybeno.secure.utils;

public interface itemClickListener {
  void linkItemClick(int position);
  void linkItemLongClick(int position);

}
