/**
 * Stand-in for Sceneform 1.x `AnchorNode` (not served here): a node held at an ARCore anchor.
 */
package com.google.ar.sceneform

import com.google.ar.core.Anchor

class AnchorNode(val anchor: Anchor) : Node()
