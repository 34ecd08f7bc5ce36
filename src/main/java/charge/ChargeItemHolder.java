package charge;

import com.tormelin.beandata.pay.Response_3703;

/** One recharge option shown in the coin list. */
public class ChargeItemHolder {
    public Response_3703.ChargeItem_3703 chargeItem;
}
