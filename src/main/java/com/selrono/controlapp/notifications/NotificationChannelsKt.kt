package com.selrono.controlapp.notifications
