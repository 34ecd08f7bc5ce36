/*
 * Wraps the rank list, whose RankData entries may nest further RankData.
 */
package com.tormelin.beandata.rank;

import java.util.List;

public class RankModuleWrapper {
    public List<RankData> module;
}
