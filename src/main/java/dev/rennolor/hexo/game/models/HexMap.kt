package dev.rennolor.hexo.game.models
