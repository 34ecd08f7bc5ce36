package refreshlistener;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/** Told when the user pulls up for more. */
public interface RefreshListener extends OnLoadMoreListener {
}
