package unnamed

/** FlatBuffers' builder (flatbuffers-java) under the name the cloud code uses. */
typealias BufferBuilder = com.google.flatbuffers.FlatBufferBuilder
