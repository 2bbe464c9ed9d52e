// Stand-in for LitePal's DataSupport (the LitePal library is not served): the base class of the
// app's LitePal entities. The app calls none of its members.
package org.litepal.crud;

/**
 * LitePal's DataSupport carries the save, update, delete and query methods; this one has none.
 */
public class DataSupport {
}
