/*
 * Describes one fragment push: the fragment, its tag, whether it goes on the back stack, whether
 * enter and pop animations are used, and an optional container id. A Builder fills a single
 * request through chained setters, and create() is the static way to start one.
 */
package com.selrono.elements.presenters

import androidx.fragment.app.Fragment

class PushRequest {
    var fragment: Fragment? = null
    var fragmentTag: String? = null
    var addToBackStack: Boolean = false
    var animateIn: Boolean = false
    var animatePop: Boolean = false
    /**
     * Stays null unless setContainerId is called.
     */
    var containerId: Int? = null

    class Builder {
        private val request = PushRequest()
        fun setFragment(fragment: Fragment): Builder {
            request.fragment = fragment
            return this
        }

        fun setFragmentTag(tag: String): Builder {
            request.fragmentTag = tag
            return this
        }

        fun addToBackStack(): Builder {
            request.addToBackStack = true
            return this
        }

        fun animateTransition(animateIn: Boolean, animatePop: Boolean): Builder {
            request.animateIn = animateIn
            request.animatePop = animatePop
            return this
        }

        fun setContainerId(containerId: Int): Builder {
            request.containerId = containerId
            return this
        }

        /**
         * Returns the same instance each time, so setter calls made after build still change an
         * already built request.
         */
        fun build() = request
    }

    companion object {
        /**
         * Makes create() callable from Java as PushRequest.create().
         */
        @JvmStatic
        fun create(): Builder {
            return PushRequest.Builder()
        }
    }
}
