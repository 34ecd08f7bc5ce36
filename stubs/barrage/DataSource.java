package barrage;

/** Replacement for Muti-Barrage (com.orient.tea.barragephoto by mCyp, jcenter/JitPack, not served): a barrage item, under the shrunk package name barrage; its type picks the layout. */
public interface DataSource {
    int getType();
}
