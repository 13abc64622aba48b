// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh): the type the listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
