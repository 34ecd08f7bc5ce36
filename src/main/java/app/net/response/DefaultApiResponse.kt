package app.net.response

import okhttp3.Response
import okhttp3.ResponseBody

/**
 *@desc : 默认response 横向合并
 */
class DefaultApiResponse(
    rawResponse: Response,
    data: ResponseBody?,
    errorBody: ResponseBody? = null
) : ApiResponse<ResponseBody>(rawResponse, data, errorBody)
