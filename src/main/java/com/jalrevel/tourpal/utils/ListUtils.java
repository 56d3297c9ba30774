/*
 * Helpers that turn a possibly null collection into one that can be iterated or copied.
 */
package com.jalrevel.tourpal.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListUtils {

   /**
    * A null argument becomes an immutable empty list.
    */
   public static <T> Collection<T> nullSafeCollection(Collection<T> iterable) {
      return iterable == null ? Collections.<T>emptyList() : iterable;
   }

   /**
    * Copies the elements into a new ArrayList in iteration order.
    */
   public static <T> List<T> nullSafeList(Collection<T> list) {
      return Collections.list(Collections.enumeration(list));
   }
}
