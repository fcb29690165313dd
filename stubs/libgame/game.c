/* Stand-in for the game's native library (libgame.so): the real one holds the Cocos2d-x engine
 * and the Lua game. Empty, so that jxgame's System.loadLibrary("game") loads a real library. */
