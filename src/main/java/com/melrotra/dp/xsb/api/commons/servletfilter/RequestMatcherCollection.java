package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.api.commons.servletfilter.matchers.RequestMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is a collection of {@link RequestMatcher}s that allows to check if
 * a given {@link HttpServletRequest} matches any of them.
 */
class RequestMatcherCollection {

  /**
   * Backed by a plain ArrayList with no synchronization. add and remove change only this copy.
   */
  private final List<RequestMatcher> matchers;

  /**
   * Creates a RequestMatcherCollection with the given matchers.
   * 
   * @param initialMatchers
   *          the initial value for the collection.
   */
  public RequestMatcherCollection(final List<RequestMatcher> initialMatchers) {
    // The list is copied, so later changes to the caller's list have no effect here. A null list
    // throws NullPointerException.
    this.matchers = new ArrayList<>(initialMatchers);
  }

  /**
   * Creates an empty RequestMatcherCollection with no matchers.
   */
  public RequestMatcherCollection() {
    this(new ArrayList<>());
  }

  /**
   * Creates a new RequestMatcherCollection with the given
   * {@link RequestMatcher}s
   * 
   * @param initialMatchers
   *          the {@link RequestMatcher}s to start the collection with.
   * 
   * @return the created instance.
   */
  public static RequestMatcherCollection from(
      final List<RequestMatcher> initialMatchers) {
    return new RequestMatcherCollection(initialMatchers);
  }

  /**
   * Returns a new RequestMatcherCollection with no previous {@link
   * RequestMatcher}s.
   * 
   * @return the created instance.
   */
  public static RequestMatcherCollection empty() {
    return new RequestMatcherCollection();
  }

  /**
   * Adds the {@link RequestMatcher} to the collection.
   * 
   * @param matcher
   *          the matcher to add.
   */
  public void add(final RequestMatcher matcher) {
    this.matchers.add(Objects.requireNonNull(matcher));
  }

  /**
   * Removes the given {@link RequestMatcher} from the collection.
   * 
   * @param matcher
   *          the matcher to remove.
   */
  public void remove(final RequestMatcher matcher) {
    // Removes only the first equal occurrence. Further duplicates stay.
    this.matchers.remove(Objects.requireNonNull(matcher));
  }

  /**
   * Checks if the given {@link HttpServletRequest} matches with any of the
   * {@link RequestMatcher}s of the collection.
   * 
   * @param request
   *          a {@link HttpServletRequest}
   * @return true if it matches, false otherwise.
   */
  public boolean hasMatch(final HttpServletRequest request) {
    // Returns false for an empty collection. Checks matchers in insertion order and stops at the
    // first match.
    return this.matchers.stream().anyMatch(matcher -> matcher.matches(request));
  }

}
