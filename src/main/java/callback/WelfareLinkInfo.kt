package callback

import browse.BrowseData

/** A link on the welfare screen; as a browse task, time spent on it can earn the reward. */
class WelfareLinkInfo(val link: String?) : BrowseData()
