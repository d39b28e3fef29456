#!/bin/sh
# The text-extraction job that the controller sends to the Workflow Engine: it runs the job's
# main class, its first argument, with the arguments that follow.
exec java "$@"
