package com.belveza.uppypix;

//GotoActivity keeps one of these and uses it nowhere
public class SwipeDetector {
}
