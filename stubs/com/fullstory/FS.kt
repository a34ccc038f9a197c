// Stand-in for the FullStory SDK's FS: no session is recorded here, so a connection passes unchanged.
package com.fullstory

import java.net.URLConnection

object FS {
  @JvmStatic
  fun urlconnection_wrapInstance(connection: URLConnection): URLConnection = connection
}
