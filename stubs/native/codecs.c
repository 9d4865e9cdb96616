/*
 * Stand-in for the FFmpeg libraries that FfmpegUtils loads before libsfftranscoder.so
 * (libavutil-54, libswresample-1, libavcodec-56, libavformat-56, libswscale-3, libpostproc-53,
 * libavfilter-5, libavdevice-56; not served by any registry). Each is built from this file as an
 * empty library: the stand-in transcoder runs Debian's ffmpeg program instead.
 */
