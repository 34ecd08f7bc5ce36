package refreshlistener;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/** Told when the user pulls down to refresh or up for more. */
public interface RefreshCallback extends OnRefreshLoadMoreListener {
}
