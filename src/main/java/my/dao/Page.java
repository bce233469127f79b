/*
 * Holds one page of query results: the requested page size, the current page number, the total row
 * count and that page's rows. The page size is fixed by the constructor and the other fields are
 * filled by setters; no total page count is computed here.
 */
package my.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果，页码从1开始
 */
public class Page<T> implements Serializable {
  private static final long serialVersionUID = 1L;
  private int pageSize;
  /**
   * Stays 0 until it is set.
   */
  private int currentPage;
  private long totalElements;
  /**
   * Starts as an empty list, so getContent returns null only after setContent(null).
   */
  private List<T> content = new ArrayList<T>();

  public Page(int pageSize) {
    this.pageSize = pageSize;
  }

  public int getPageSize() {
    return pageSize;
  }

  public int getCurrentPage() {
    return currentPage;
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  public long getTotalElements() {
    return totalElements;
  }

  public void setTotalElements(long totalElements) {
    this.totalElements = totalElements;
  }

  public List<T> getContent() {
    return content;
  }

  public void setContent(List<T> content) {
    this.content = content;
  }
}
