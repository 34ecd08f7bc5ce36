/*
 * A page of evaluation tags with an index and ContentResponse pagination info.
 */
package com.tormelin.beandata.score;

import com.tormelin.content.response.ContentResponse;
import java.util.List;

public class Response_100081 {
    public int index;
    public ContentResponse.Pagination pageinfo;
    public List<EvaluateTag> tagList;
}
