package unnamed

/** okio's BufferedSink under the name the cloud code uses. */
typealias PacketWriter = okio.BufferedSink
