/*
 * Toast lengths for MainDesign.showToast; Indefinite shows as a long toast.
 */
package com.github.kr328.clash.design.ui

enum class ToastDuration { Short, Long, Indefinite }
