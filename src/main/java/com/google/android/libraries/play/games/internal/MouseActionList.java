/*
 * Read-only List view over a backing IntList. Each get converts the stored int code to a
 * MouseAction constant at call time, so the view follows later changes to the backing list, and
 * size always matches it. Mutating methods are inherited from AbstractList and are not supported.
 */
package com.google.android.libraries.play.games.internal;

import java.util.AbstractList;

public final class MouseActionList extends AbstractList {
  public final IntList list;

  public MouseActionList(IntList list, IntListFactory factory) {
    this.list = list;
  }

  /** Returns the element at the specified index in this list. */
  @Override
  public final Object get(int index) {
    MouseAction result;
    // Codes 0 through 10 each map to one fixed constant; the order here is the code-to-action
    // table, so 10 is left click and 1 is right click.
    switch (list.getInt(index)) {
      case 0:
        result = MouseAction.MOUSE_ACTION_UNSPECIFIED;
        break;
      case 1:
        result = MouseAction.MOUSE_RIGHT_CLICK;
        break;
      case 2:
        result = MouseAction.MOUSE_TERTIARY_CLICK;
        break;
      case 3:
        result = MouseAction.MOUSE_FORWARD_CLICK;
        break;
      case 4:
        result = MouseAction.MOUSE_BACK_CLICK;
        break;
      case 5:
        result = MouseAction.MOUSE_SCROLL_UP;
        break;
      case 6:
        result = MouseAction.MOUSE_SCROLL_DOWN;
        break;
      case 7:
        result = MouseAction.MOUSE_MOVEMENT;
        break;
      case 8:
        result = MouseAction.MOUSE_LEFT_DRAG;
        break;
      case 9:
        result = MouseAction.MOUSE_RIGHT_DRAG;
        break;
      case 10:
        result = MouseAction.MOUSE_LEFT_CLICK;
        break;
      default:
        result = null;
        break;
    }
    // Example: a stored 11 falls to default, result is null, and UNRECOGNIZED is returned, so get
    // never returns null for an unknown code.
    return result == null ? MouseAction.UNRECOGNIZED : result;
  }

  @Override
  public final int size() {
    return list.size();
  }
}
