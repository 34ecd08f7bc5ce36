/*
 * Serializable, with no fields of its own; AbsMoneyPrice holds one as limitPop.
 */
package com.tormelin.beandata.response;

import java.io.Serializable;

public class LimitTimePopVo implements Serializable {
}
