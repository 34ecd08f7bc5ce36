package listener;

/** Replacement for ConvenientBanner (com.bigkoo:convenientbanner, not served): its item click listener, under the shrunk name listener.OnBannerItemClickListener. */
public interface OnBannerItemClickListener {
    void onItemClick(int position);
}
