/*
 * Mutable holder for the library's book, favorite, highlight and bulletin message lists. Each
 * setter stores the given list reference as is, so later changes to that list show through the
 * getters. Each getter returns null until its setter has run.
 */
package com.zallato.reader.model;

import com.zallato.reader.model.library.core.Book;
import com.zallato.reader.model.library.core.BulletinMessage;
import com.zallato.reader.model.library.core.FavoriteInfo;
import com.zallato.reader.model.library.core.HighlightInfo;

import java.util.List;

public class LibraryData {

  private List<Book> bookList; 
  private List<FavoriteInfo> favoriteList;
  private List<HighlightInfo> highlightList;
  private List<BulletinMessage> messageList;
  
  public List<Book> getBookList() {
	  return bookList;
  }
  
  public void setBookList(List<Book> bookList) {
	  this.bookList = bookList;
  }

  public List<FavoriteInfo> getFavoriteList() {
	  return favoriteList;
  }
  
  public void setFavoriteList(List<FavoriteInfo> favoriteList) {
	  this.favoriteList = favoriteList;
  }
  
  public List<HighlightInfo> getHighlightList() {
	  return highlightList;
  }
  
  public void setHighlightList(List<HighlightInfo> highlightList) {
	  this.highlightList = highlightList;
  }
  
  public List<BulletinMessage> getMessageList() {
	      return messageList;
  }
  
  public void setMessageList(List<BulletinMessage> messageList) {
	      this.messageList = messageList;
  }
  
}
