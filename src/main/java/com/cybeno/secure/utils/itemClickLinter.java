package com.cybeno.secure.utils;

public interface itemClickLinter {
  void linkItemClick(int position);
  void linkItemLongClick(int position);

}
